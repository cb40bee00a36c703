/*
 * Shows two fragment tabs in the content container, tagged "sub" and "sign", and switches between
 * them by hiding every existing one before showing or adding the chosen tab. Fragments are created
 * lazily. Looking them up by tag in onCreate lets a recreated activity reuse the restored
 * instances instead of stacking new ones. The overlay view is toggled through showOverlay and
 * hideOverlay, and both the back image and the back key finish the screen with a left-slide
 * animation.
 */
package com.dorsavik.highzou;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvarex.fragment.MySignParnerFragment;
import com.telvarex.fragment.MySubParnerFragment;
import com.telvarex.slideback.SlidingActivity;

public class MyParnerActivity extends SlidingActivity implements
        View.OnClickListener {
    private RadioButton sub_btn, sign_btn;
    private ImageView back;
    private TextView title;
    private FragmentManager fragmentManager;
    private MySubParnerFragment subFragment;
    private MySignParnerFragment signFragment;
    /**
     * Public as well as wrapped by showOverlay and hideOverlay, so other code can reach the view
     * directly.
     */
    public FrameLayout overlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parner_view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        fragmentManager = getSupportFragmentManager();
        // Looked up on every start; on a fresh start both come back null, and the tabs are then
        // created by SubIn and SignIn when first shown.
        subFragment = (MySubParnerFragment) fragmentManager.findFragmentByTag("sub");
        signFragment = (MySignParnerFragment) fragmentManager.findFragmentByTag("sign");
        initViews();
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Only fragments already created are hidden, so a tab not yet opened is skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (subFragment != null) {
            transaction.hide(subFragment);
        }

        if (signFragment != null) {
            transaction.hide(signFragment);
        }

    }

    private void initViews() {
        sub_btn = (RadioButton) findViewById(R.id.sub);
        sign_btn = (RadioButton) findViewById(R.id.sign);
        back = (ImageView) findViewById(R.id.imageBack);
        title = (TextView) findViewById(R.id.title);
        overlay = (FrameLayout) findViewById(R.id.overlay);
        title.setText("我的搭车");
        MyRadioButtonClickListener myListener = new MyRadioButtonClickListener();
        sub_btn.setOnClickListener(myListener);
        sign_btn.setOnClickListener(myListener);
        // The sub tab is shown first when the screen opens.
        SubIn();
        back.setOnClickListener(this);
    }

    /**
     * Shows the sub tab, adding it under the tag "sub" on first use, so the tag lookup in onCreate
     * can find it after recreation.
     */
    public void SubIn() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (subFragment == null) {
            subFragment = new MySubParnerFragment();
            transaction.add(R.id.content, subFragment, "sub");
        } else {
            transaction.show(subFragment);
        }
        // Commits even if state was already saved; in that case this switch may not be restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as SubIn for the sign tab, tagged "sign".
     */
    public void SignIn() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (signFragment == null) {
            signFragment = new MySignParnerFragment();
            transaction.add(R.id.content, signFragment, "sign");
        } else {
            transaction.show(signFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                overridePendingTransition(R.anim.activity_left_in,
                        R.anim.activity_left_out);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_left_in,
                    R.anim.activity_left_out);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Maps each radio button's view id to the tab it shows; other ids do nothing.
     */
    class MyRadioButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RadioButton rd = (RadioButton) view;
            switch (rd.getId()) {
                case R.id.sub:
                    SubIn();
                    break;
                case R.id.sign:
                    SignIn();
                    break;

                default:
                    break;

            }
        }
    }

}
