/*
 * Edits one text value for the group form and hands it back to the caller. The type extra, kept
 * across recreation through onSaveInstanceState, only picks the title: "name" shows the name title
 * and any other value shows the intro title. Save returns the text as the result extra with
 * RESULT_OK, but only when it is non-empty. Back and the Back key close without setting a result,
 * so the caller receives a cancelled result and ignores it.
 */
package com.telvarex.IM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavik.highzou.R;

public class ChatCreatGroupInActivity extends Activity implements View.OnClickListener{

    private ImageView back;
    private TextView title;
    private TextView save;
    private EditText in;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_creat_group_in);
        // After recreation the saved value takes priority over the launch intent.
        if (savedInstanceState == null) {
            type = this.getIntent().getStringExtra("type");
        }else{
            type = savedInstanceState.getString("type");
        }
        back = (ImageView)findViewById(R.id.imageBack);
        title = (TextView)findViewById(R.id.title);
        save = (TextView)findViewById(R.id.save);
        in = (EditText)findViewById(R.id.input);
        // type must be non-null here; a launch without the type extra throws on this call.
        if (type.equals("name")) {
            title.setText("群名称");
        }else {
            title.setText("群简介");
        }
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("type", type);
        super.onSaveInstanceState(outState);
    }

    private void saveInfo() {
        // Only an empty string is rejected, so whitespace passes. The length limits are checked
        // later by the caller's sub.
        if (in.getText().toString().equals("")) {
            Toast.makeText(this,"输入不能为空",Toast.LENGTH_SHORT).show();
        }
        else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result",in.getText().toString());
            // The result must be set before finish so the caller receives it.
            setResult(RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
                break;
            case R.id.save:
                saveInfo();
                break;
        }

    }
    /**
     * Back returns false after closing, and no result is set, so the caller sees a cancelled
     * result.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
