/*
 * Bottom pop-up menu built from personal_more_menu. The constructor inflates the layout, routes
 * taps on the favorite, privacy and share rows to the caller's listener, wires cancel to dismiss,
 * and makes the window full width, focusable, animated and transparent. A touch listener on the
 * root dismisses the menu when a tap is released above the popmenu panel. setFavoriteTile changes
 * the favorite row's title.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;

public class PersonalMoreMenu extends PopupWindow {
	private Context mContext;
    private View mMenuView;
    private RelativeLayout favorite;
    private Button cancel;
    private RelativeLayout privacy,share;
    GridView gridview;
    TextView fTitle;

    @SuppressWarnings({ "deprecation", "static-access" })
	public PersonalMoreMenu(final Activity context, View.OnClickListener itemsOnClick, String key, boolean isgone) {
        super(context);

        mContext=context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.personal_more_menu, null);

        favorite = (RelativeLayout) mMenuView.findViewById(R.id.favoriteLayout);
        fTitle = (TextView) mMenuView.findViewById(R.id.favoriteTitle);
		privacy = (RelativeLayout) mMenuView.findViewById(R.id.saveToLoacalContact);
        share = (RelativeLayout) mMenuView.findViewById(R.id.sendBusinessCard);

        if("favorite".equals(key)){
			if(isgone){
				favorite.setVisibility(View.GONE);
			}else{
				favorite.setVisibility(View.VISIBLE);
			}
		}

        cancel = (Button) mMenuView.findViewById(R.id.cancel);
        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置按钮监听
        favorite.setOnClickListener(itemsOnClick);
        privacy.setOnClickListener(itemsOnClick);
		share.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top of popmenu, in mMenuView coordinates, marks the panel edge. For example,
                // a release at y 100 when the top is 300 lies in the transparent area above and
                // closes the menu.
                int height = mMenuView.findViewById(R.id.popmenu).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, including
                // touches that do not lead to dismissal.
                return true;
            }
        });

    }

    public void setFavoriteTile(String t){
       fTitle.setText(t);
	}

}
