/*
 * Binds Comment objects to list rows showing the author's round head image, name, date and comment
 * text. The list arrives later through setList, and until then getCount reports zero. Head images
 * are loaded through the BitmapUtils the caller passes in.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.Comment;
import com.ralnoro.sprb.view.RoundImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<Comment> list;
	private Context context;
	private BitmapUtils mBitmapUtils;
	
	public CommentAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null != convertView){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			// The inflater is looked up only when a new row is created; recycled rows reuse the
			// views held in their ViewHolder.
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.comment_list_item_layout, parent, false);
			viewHolder.comment_list_item_head = (RoundImageView) convertView.findViewById(R.id.comment_list_item_head);
			viewHolder.comment_list_item_nickname = (TextView) convertView.findViewById(R.id.comment_list_item_nickname);			
			viewHolder.comment_list_item_date = (TextView) convertView.findViewById(R.id.comment_list_item_date);
			viewHolder.comment_list_item_connect = (TextView) convertView.findViewById(R.id.comment_list_item_connect);
			convertView.setTag(viewHolder);
		}
		Comment comment = list.get(position);
		mBitmapUtils.display(viewHolder.comment_list_item_head, comment.getUser_head());
        viewHolder.comment_list_item_nickname.setText(comment.getComment_author());
        viewHolder.comment_list_item_date.setText(comment.getComment_date());
        String content = comment.getComment_content();
        // Only the text before the first '#' is shown. For example, "Nice #tag" displays as "Nice
        // ", and a comment that starts with '#' shows as empty.
        if(content.contains("#")){
        	viewHolder.comment_list_item_connect.setText(content.substring(0, content.indexOf("#")));
        }else{
        	viewHolder.comment_list_item_connect.setText(content);
        }
		return convertView;
	}
	
	public List<Comment> getList() {
		return list;
	}

	/**
	 * Setting the list does not notify observers, so callers need to call notifyDataSetChanged to
	 * refresh the rows.
	 */
	public void setList(List<Comment> list) {
		this.list = list;
	}

	static class ViewHolder{
		RoundImageView comment_list_item_head;
		TextView comment_list_item_nickname;
		TextView comment_list_item_date;
		TextView comment_list_item_connect;
	}

}
