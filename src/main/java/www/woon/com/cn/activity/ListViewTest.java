/*
 * Fills listView1 with a fixed ten-string array through InnerAdapter. The adapter reports the
 * array's length and items, but getView only inflates or reuses a my_test row and never puts the
 * string on it, so each row shows the layout as inflated.
 */
package www.woon.com.cn.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.R;

public class ListViewTest extends BaseActivity {
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.listviewtest);
         ListView listView = (ListView) findViewById(R.id.listView1);
         
         InnerAdapter ad = new InnerAdapter(this,new String[]{"111111","33333","33333","33333","33333","33333","33333","33333","33333","33333",});
         listView.setAdapter(ad);
	 }
	 
	 
	  class InnerAdapter extends BaseAdapter{

		     private String[] data;
		     private Context ctx;
		     public InnerAdapter(Context ctx, String[] data){
		    	 this.data = data;
		    	 this.ctx = ctx;
		     }
		     
		     @Override
		     public int getCount() {
		         return data.length;
		     }

		     @Override
		     public String getItem(int i) {
		         return data[i];
		     }

		     @Override
		     public long getItemId(int i) {
		         // Every row reports the same id 0, so ids cannot tell rows apart.
		         return 0;
		     }

		     @Override
		     public View getView(int i, View view, ViewGroup viewGroup) {
		         // A recycled row is returned as is; only a null view inflates my_test, with no
		         // parent, so the list applies no layout params from it.
		         view = (view == null ? LayoutInflater.from(ctx).inflate(R.layout.my_test, null) : view);
		         return view;
		     }
		 }

}
