/*
 * Base for the app's fragments. onCreate saves the host activity and builds the helper objects
 * that subclasses reach through aBase and db. initHeader wires an optional back button, title and
 * menu found inside a given view. A show/dismiss pair manages a progress dialog kept in one field,
 * so dismiss only closes the dialog made by the latest show call. onCreate must run before the
 * dialog is shown, because the dialog is built on the activity saved there.
 */
package www.woon.com.cn.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import www.woon.com.cn.R;
import www.woon.com.cn.activity.BaseFunctions;
import www.woon.com.cn.util.DBManager;
import www.woon.com.cn.window.HeaderSelectWindow;

public class BaseFragment extends Fragment{

    private Dialog dialog;

    protected BaseFunctions aBase;

    public DBManager db;

    /**
     * Captured in onCreate; the progress dialog and its layout are built on it.
     */
    private Activity ac;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ac = this.getActivity();
        aBase = new BaseFunctions(ac);
        db = new DBManager(ac);
    }

    /**
     * Each of the three header views is optional: a missing id leaves that part unwired, so
     * layouts without a back button or menu still work.
     */
    public void initHeader(final View view,String title){
        View iv = view.findViewById(R.id._back);
        if(iv != null){
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back press is simulated on a worker thread because
                    // Instrumentation.sendKeyDownUpSync blocks until the event is handled and
                    // refuses to run on the main thread. The activity then receives it as an
                    // ordinary back key.
                    new Thread() {
                        public void run() {
                            try {
                                Instrumentation inst = new Instrumentation();
                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            });
        }

        TextView ti = (TextView) view.findViewById(R.id.header_title);
        if(ti != null){
            ti.setText(title);
        }

        ImageView me = (ImageView) view.findViewById(R.id.header_menu);
        if(me != null){
            me.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeaderSelectWindow menu = new HeaderSelectWindow(getActivity());
                    // The drop-down is anchored to com_headerf, looked up in the same view that
                    // was passed to initHeader.
                    menu.showAsDropDown(view.findViewById(R.id.com_headerf));
                }
            });
        }
    }

    public void _showToast(String txt){
        Toast.makeText(this.getActivity(), txt, Toast.LENGTH_SHORT).show();
    }

    public void _showProgressDialog() {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(ac).inflate(R.layout.progress_dialog, null);
        // Every call builds a new dialog and overwrites the field, so the isShowing check below
        // sees a dialog that has not been shown yet.
        dialog = new Dialog(ac,R.style.myDialog);
        dialog.setContentView(relativeLayout);
        if(!dialog.isShowing())
        {
            dialog.show();
        }
    }

    public void _dismissProgressDialog() {
        // The null check covers a dismiss that comes before any show.
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
