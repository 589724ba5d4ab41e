// Stands in for the iResearch video tracker's device store (a_2): keeps this device's tracker id.
package cn.com.iresearch.mvideotracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a_2 {
	private final SharedPreferences sp;

	private a_2(Context context) {
		sp = context.getSharedPreferences("iresearch_tracker", Context.MODE_PRIVATE);
	}

	public static a_2 a(Context context) {
		return new a_2(context);
	}

	/** The stored tracker id, or a new one. */
	public String a() {
		String id = sp.getString("uid", null);
		return id != null ? id : UUID.randomUUID().toString().replace("-", "");
	}

	public void a(String id) {
		sp.edit().putString("uid", id).apply();
	}

	/** The stored tracker id ("" before one is stored). */
	public String b() {
		return sp.getString("uid", "");
	}
}
