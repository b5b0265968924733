/*
 * Reuses the single-choice list of MyAreaChooseAdapter, reading each row's text from "name".
 */
package www.woon.com.cn.adapter.job;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 时间/经验等单选列表：同 MyAreaChooseAdapter，行文字取 "name"。
 */
public class JobTimeAdapter extends MyAreaChooseAdapter {

	public JobTimeAdapter(Context context, List<Map<String, Object>> list, String current) {
		// Passes "name" as the key instead of the parent's default "zone_sc".
		super(context, list, current, "name");
	}
}
