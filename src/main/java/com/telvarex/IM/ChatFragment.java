/*
 * Hosts the chat tab, where a message list and a friends list share the content container as child
 * fragments. Two radio buttons switch between them by hiding both and then showing or adding one.
 * Existing children are found again by tag in onCreateView, so after recreation they are reused
 * rather than added twice. A drop-down from the add icon offers friend search and group creation,
 * and each is opened through IntentUtils after the popup is dismissed.
 */
package com.telvarex.IM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.R;

public class ChatFragment extends Fragment implements View.OnClickListener{


    private ChatMessageFragment messageFragment;
    private ChatFriendsFragment friendsFragment;
    private RadioButton message_btn,friends_btn;
    private RelativeLayout add_friends_box,creat_group_box;
    private ImageView add_friends;
    private FragmentManager fragmentManager;
    private PopupMenu popup = null;

    private View popupView;
    private PopupWindow mPopupWindow;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.chat_view,
                container, false);
        fragmentManager = this.getChildFragmentManager();
        // These tags match the ones MessageIn and FriendsIn use when adding. The lookups return
        // null on first creation and the existing fragments after recreation.
        messageFragment = (ChatMessageFragment) fragmentManager.findFragmentByTag("message");
        friendsFragment = (ChatFriendsFragment) fragmentManager.findFragmentByTag("friends");
        this.getChildFragmentManager().addOnBackStackChangedListener(getListener());
        initViews(viewLayout);
        return viewLayout;
    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        };
        return result;
    }
   /*
  切换时，隐藏所有的fragment,将之前显示的fragment隐藏。
   */
    private void hideFragments(FragmentTransaction transaction) {
        // Children that have not been created yet are skipped, so the caller's show or add leaves
        // exactly one child visible.
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (friendsFragment != null) {
            transaction.hide(friendsFragment);
        }
    }

    /**
     * Wires the tab buttons, shows the message list first, and builds the add menu popup whose two
     * entries route through onClick.
     */
    private void initViews(View view) {
        message_btn = (RadioButton)view.findViewById(R.id.message);
        friends_btn = (RadioButton)view.findViewById(R.id.friends);
        add_friends = (ImageView)view.findViewById(R.id.add_friends);

        MyRadioButtonClickListener listener = new MyRadioButtonClickListener();
        message_btn.setOnClickListener(listener);
        friends_btn.setOnClickListener(listener);

       /*
        默认进入时，执行MessageIn()事件。
       */
        MessageIn();

        popupView = getActivity().getLayoutInflater().inflate(R.layout.im_add_menu_view, null);
        // Fixed 200-pixel width and focusable, so the popup takes focus while open.
        mPopupWindow = new PopupWindow(popupView, 200, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background, even one with a null bitmap, is what lets outside touches close the popup
        // on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
                getResources(), (Bitmap) null));
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);
        add_friends_box = (RelativeLayout)popupView.findViewById(R.id.add_friends_box);
        creat_group_box = (RelativeLayout)popupView.findViewById(R.id.creat_group_box);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        add_friends.setOnClickListener(this);
        add_friends_box.setOnClickListener(this);
        creat_group_box.setOnClickListener(this);
    }

    /**
     * Adds the message fragment under tag "message" the first time and only shows it afterwards.
     * commitAllowingStateLoss lets the switch run even after state has been saved, at the cost
     * that the change may be lost on restore.
     */
    public void MessageIn() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (messageFragment == null) {
            messageFragment = new ChatMessageFragment();
            transaction.add(R.id.content, messageFragment, "message");
        } else {
            transaction.show(messageFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Creates the friends fragment on the first switch to that tab, under tag "friends", and shows
     * the existing one on later switches.
     */
    public void FriendsIn() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (friendsFragment == null) {
            friendsFragment = new ChatFriendsFragment();
            transaction.add(R.id.content, friendsFragment, "friends");
        } else {
            transaction.show(friendsFragment);
        }

        transaction.commitAllowingStateLoss();
    }
    //单击顶部栏按钮出现相应的界面效果，包括顶部栏按钮的变化。
    class MyRadioButtonClickListener implements View.OnClickListener {


        /**
         * Each case sets both buttons' backgrounds and text colors so only the chosen tab looks
         * active, then swaps the visible child.
         */
        @Override
        public void onClick(View v) {
            RadioButton btn = (RadioButton) v;
            switch (btn.getId()) {

                case R.id.friends:
                    friends_btn.setBackgroundResource(R.drawable.my_parner_right_tag_on);
                    friends_btn.setTextColor(getResources().getColor(R.color.home_tab_on));
                    message_btn.setTextColor(getResources().getColor(R.color.c4c));
                    message_btn.setBackgroundResource(R.drawable.my_parner_left_tag_off);
                    FriendsIn();
                    break;
                case R.id.message:
                    friends_btn.setBackgroundResource(R.drawable.my_parner_right_tag_off);
                    friends_btn.setTextColor(getResources().getColor(R.color.c4c));
                    message_btn.setBackgroundResource(R.drawable.my_parner_left_tag_on);
                    message_btn.setTextColor(getResources().getColor(R.color.home_tab_on));
                    MessageIn();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friends:
                // The offsets place the popup 150 pixels left of and 30 pixels below the icon's
                // lower-left corner.
                mPopupWindow.showAsDropDown(add_friends, -150, 30);
                break;
            case R.id.add_friends_box:
                // Both menu entries close the popup before starting their screen.
                mPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(),ChatSearchFriendsActivity.class);
                IntentUtils.getInstance().startActivity(getActivity(),intent);
                break;
            case R.id.creat_group_box:
                mPopupWindow.dismiss();
                Intent intent1 = new Intent(getActivity(),ChatCreatGroupActivity.class);
                IntentUtils.getInstance().startActivity(getActivity(),intent1);
                break;
        }
    }
}
