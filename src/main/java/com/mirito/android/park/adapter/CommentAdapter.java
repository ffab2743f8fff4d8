/*
 * Shows the text of each comment in its own row, reading straight from the list given to the
 * constructor. getItemId uses the position itself as the id.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.entity.CommentVO;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter{
    private ArrayList<CommentVO> commentVOs;
    private Context mContext;
    public CommentAdapter(Context mContext, ArrayList<CommentVO> commentVOs) {
        this.mContext=mContext;
        this.commentVOs=commentVOs;
    }
    @Override
    public int getCount() {
        return commentVOs.size();
    }
    @Override
    public Object getItem(int i) {
        return commentVOs.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view passed in is ignored, so
        // nothing carries over between rows, at the cost of one inflation per bind.
        View rowView = LayoutInflater.from(mContext).inflate(
                R.layout.item_sell_comment, null);
        TextView store_comment_content = (TextView)rowView.findViewById(R.id.store_comment_content);

        CommentVO commentVO = commentVOs.get(i);

        store_comment_content.setText(commentVO.getContent());

        return rowView;
    }
}
