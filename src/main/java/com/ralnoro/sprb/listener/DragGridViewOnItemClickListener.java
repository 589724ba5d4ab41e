/*
 * Moves channel items between two grids when one is tapped. The constructor attaches each adapter
 * to its grid and registers this single listener on both. onItemClick then uses the clicked grid's
 * view id to pick the direction of the move. Each move reads the item from the source adapter,
 * adds it to the target adapter, and then removes it from the source, refreshing both adapters.
 */
package com.ralnoro.sprb.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.adapter.DragViewAdapter;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.view.DragGridView;

public class DragGridViewOnItemClickListener implements
        AdapterView.OnItemClickListener {
    private DragGridView userDragGridView;
    private DragGridView otherDragGridView;
    private DragViewAdapter userAdapter;
    private DragViewAdapter otherAdapter;
    /**
     * The context argument is not stored. Because the listener is registered in the constructor, a
     * grid with the layout ids below starts handling taps as soon as this object is built.
     */
    public DragGridViewOnItemClickListener(Context context, DragGridView userDragGridView, DragGridView otherDragGridView, DragViewAdapter userAdapter, DragViewAdapter otherAdapter) {
        this.userDragGridView=userDragGridView;
        this.otherDragGridView=otherDragGridView;
        this.userAdapter=userAdapter;
        this.otherAdapter=otherAdapter;
        this.userDragGridView.setAdapter(userAdapter);
        this.otherDragGridView.setAdapter(otherAdapter);
        this.userDragGridView.setOnItemClickListener(this);
        this.otherDragGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids share one listener, so the parent's view id tells which grid was tapped. A
        // grid with any other id falls through the switch and nothing happens.
        switch (parent.getId()) {
            case R.id.have_channel_gridview:{
                // the first subscribed channel is fixed and cannot be removed
                if (position!=0) {
                    // The item is taken before removeItem(position) runs, so the same object moved
                    // to the other grid is the one that was tapped.
                    NewsClassify newsClassify = ((DragViewAdapter) parent.getAdapter()).getItem(position);

                    otherAdapter.addItem(newsClassify);
                    otherAdapter.notifyDataSetChanged();
                    // Removal comes after the add, so the item is never held by neither adapter.
                    userAdapter.removeItem(position);
                    userAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Unlike the have_channel grid, this branch has no position guard, so every item here
            // can be moved.
            case R.id.no_have_channel_gridview:{
                NewsClassify newsClassify = ((DragViewAdapter) parent.getAdapter()).getItem(position);

                userAdapter.addItem(newsClassify);
                userAdapter.notifyDataSetChanged();
                otherAdapter.removeItem(position);
                otherAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
