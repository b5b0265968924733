/*
 * Shows the supermarket layout with a titled header, hides the header's menu view, and loads no
 * data.
 */
package www.woon.com.cn.activity;

import android.os.Bundle;
import android.view.View;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

/**
 * 极速超市
 */
public class SupermarketActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_com_supermarket);
        initHeader(this, "极速超市");
        Functions.GT(this, View.class, R.id.header_menu).setVisibility(View.GONE);
    }
}
