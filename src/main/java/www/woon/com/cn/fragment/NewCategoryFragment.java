/*
 * Two-pane category browser: the left list shows top-level categories and the right list shows the
 * children of the one selected. Once the activity is created, loadData fetches the top-level list,
 * fills the left pane and at once loads the first entry's children through loadData2. Tapping a
 * left item stores its id in parentid and calls loadData2 again. Both requests go through the
 * RequestQueue owned by the hosting MainFragmentActivity.
 */
package www.woon.com.cn.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.List;
import java.util.Map;

import www.woon.com.cn.Const;
import www.woon.com.cn.R;
import www.woon.com.cn.activity.MainFragmentActivity;
import www.woon.com.cn.activity.SearchActivity;
import www.woon.com.cn.adapter.CategoryOneAdapter;
import www.woon.com.cn.adapter.CategoryTwoAdapter;
import www.woon.com.cn.util.Req;

/**
 * 我的分类
 * 
 */
public class NewCategoryFragment extends BaseFragment {

	private ListView lv_one, lv_two;
	private List<Map<String, Object>> list = null;
	/**
	 * Id of the selected top-level category, which loadData2 sends as its request parameter.
	 */
	private String parentid;
	private RequestQueue mQueue;
	private ImageView search_bg;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ac_newcategory, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a MainFragmentActivity, since this fragment uses that
		// activity's queue instead of creating its own.
		mQueue = ((MainFragmentActivity)getActivity()).mQueue;
		lv_one = (ListView) getView().findViewById(R.id.lv_one);
		lv_two = (ListView) getView().findViewById(R.id.lv_two);
		search_bg=(ImageView) getView().findViewById(R.id.search_bg);
		search_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewCategoryFragment.this.getActivity(), SearchActivity.class));

			}
		});

		loadData();
	}

	private void initListViewOne() {
		final CategoryOneAdapter adapter = new CategoryOneAdapter(getActivity(), list);
		lv_one.setAdapter(adapter);
		lv_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parentid is set before loadData2 so the request asks for the children of the
				// tapped row.
				parentid = list.get(position).get("id").toString();
				loadData2();
				adapter.changeSelected(position);

			}
		});
	}

	private void initListViewTwo(List<Map<String, Object>> listTwo) {
		// A new adapter is built on each load, so the right pane always shows only the latest
		// children.
		lv_two.setAdapter(new CategoryTwoAdapter(getActivity(), listTwo));
	}

	private void loadData() {
		Request<?> request = new Req(Const.API_USER_CATELISTONE).setMethod(Request.Method.POST).setType(1).success(new Req.success() {

			@SuppressWarnings("unchecked")
			@Override
			public void resp(Map<String, Object> resp) {
				if (resp.get("status").toString().equals("1")) {
					Map<String, Object> data = (Map<String, Object>) resp.get("data");
					list = (List<Map<String, Object>>) data.get("list");
					initListViewOne();
					// Assumes the list has at least one category; the first one's children are
					// shown by default.
					parentid = list.get(0).get("id").toString();
					loadData2();
				}

			}
		}).setData(new Req.data() {

			@Override
			public void parame(Map<String, Object> da) {
				da.put("", "");

			}
		}).done();
		mQueue.add(request);
	}

	private void loadData2() {
		// The dialog is dismissed at the top of the success callback, whatever the status.
		_showProgressDialog();
		Request<?> request = new Req(Const.API_USER_CATELISTSOME).setMethod(Request.Method.POST).setType(1).success(new Req.success() {

			@SuppressWarnings("unchecked")
			@Override
			public void resp(Map<String, Object> resp) {
				_dismissProgressDialog();
				if (resp.get("status").toString().equals("1")) {
					// Children arrive under data.list, the same shape as the top-level response.
					List<Map<String, Object>> listTwo = (List<Map<String, Object>>) ((Map<String, Object>) resp.get("data")).get("list");
					initListViewTwo(listTwo);
				}

			}
		}).setData(new Req.data() {

			@Override
			public void parame(Map<String, Object> da) {
				da.put("parentid", parentid);

			}
		}).done();
		mQueue.add(request);
	}

}
