/*
 * Settings screen whose four clickable rows open a clear-cache confirmation, the about or feedback
 * activity, or log out. Confirming the dialog deletes WomediaConstants.SAVE_DIR through
 * deleteFolder, which hands a plain file to deleteFile and a directory to deleteDirectory.
 * deleteDirectory recurses into subdirectories and calls deleteFile for each file. Logout clears
 * the stored user object and finishes the host activity.
 */
package com.ralnoro.sprb.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.AboutMeActivity;
import com.ralnoro.sprb.activity.FeedbackActivity;

import java.io.File;

public class MySettingFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_setting_layout, container, false);
		ViewUtils.inject(this, rootView);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * ViewUtils binds this one handler to all four ids, and the switch picks the action by the
	 * clicked view's id.
	 */
	@OnClick({R.id.clear_cache_tv, R.id.about_we_tv, R.id.feedback_tv, R.id.logout_tv})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clear_cache_tv:
			showDialog();
			break;
		case R.id.about_we_tv:
			Intent intent = new Intent(getActivity(), AboutMeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.feedback_tv:
			Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(feedbackIntent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		case R.id.logout_tv:
			// Stores null under the key named after the User model class, then finishes the host
			// activity with a slide-out animation.
			Womedia.getInstance(getActivity()).getApp().setObject("com.ralnoro.sprb.model.User", null);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}
	
	private void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("是否清空缓存")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs on the UI thread after confirmation and removes the save
								// directory itself along with its contents.
								deleteFolder(WomediaConstants.SAVE_DIR);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						}).create().show();
	}
	
	/**
	 * A missing path gives false; otherwise the result comes from deleteFile or deleteDirectory.
	 */
	private boolean deleteFolder(String sPath) {  
        boolean flag = false;  
        File file = new File(sPath);  
        // 判断目录或文件是否存在  
        if (!file.exists()) { // 不存在返回 false  
            return flag;  
        } else {  
            // 判断是否为文件  
            if (file.isFile()) { // 为文件时调用删除文件方法  
                return deleteFile(sPath);  
            } else { // 为目录时调用删除目录方法  
                return deleteDirectory(sPath);  
            }  
        }  
    }  
    /** 
     * 删除单个文件 
     * @param   sPath    被删除文件的文件名 
     * @return 单个文件删除成功返回true，否则返回false 
     */  
    private boolean deleteFile(String sPath) {  
        boolean flag = false;  
        File file = new File(sPath);  
        // 路径为文件且存在则进行删除  
        if (file.isFile() && file.exists()) {  
            file.delete();  
            flag = true;  
        }  
        return flag;  
    }  
  
    /** 
     * 删除目录（文件夹）以及目录下的文件 
     * @param   sPath 被删除目录的文件路径 
     * @return  目录删除成功返回true，否则返回false 
     */  
    private boolean deleteDirectory(String sPath) {  
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符  
        if (!sPath.endsWith(File.separator)) {  
            // Adding the separator does not change which directory File refers to.
            sPath = sPath + File.separator;  
        }  
        File dirFile = new File(sPath);  
        //如果dir对应的文件不存在，或者不是一个目录，则退出  
        if (!dirFile.exists() || !dirFile.isDirectory()) {  
            return false;  
        }  
        boolean flag = true;  
        //删除文件夹下的所有文件(包括子目录)  
        File[] files = dirFile.listFiles();  
        // Stops at the first child that fails and returns false, leaving later children and this
        // directory in place.
        for (int i = 0; i < files.length; i++) {  
            //删除子文件  
            if (files[i].isFile()) {  
                flag = deleteFile(files[i].getAbsolutePath());  
                if (!flag) break;  
            } //删除子目录  
            else {  
                // Recursion goes as deep as the folder nesting, emptying each subdirectory before
                // deleting it.
                flag = deleteDirectory(files[i].getAbsolutePath());  
                if (!flag) break;  
            }  
        }  
        if (!flag) return false;  
        //删除当前目录  
        if (dirFile.delete()) {  
            return true;  
        } else {  
            return false;  
        }  
    }  
	
}
