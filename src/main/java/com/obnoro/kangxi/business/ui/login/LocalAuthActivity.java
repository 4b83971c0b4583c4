/*
 * Checks a typed code against codes drawn by a LocalView and, on a match, moves on to
 * LoginWithCodeActivity. findViews must assign the views before initData asks localView for its
 * first codes. The refresh link replaces validCodes with a new set, and the next button compares
 * the typed text with whatever set is current. A mismatch only shows a toast and keeps the screen
 * open.
 */
package com.obnoro.kangxi.business.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.localauth.LocalView;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

public class LocalAuthActivity extends BasicActivity {

    private LocalView localView;

    private TextView changeInfoText;

    private Button nextButton;

    private HeaderView header;
    private EditText codeEdit;
    /**
     * Replaced as a whole by each call to getValidataAndSetImage, so its length is whatever that
     * call returns, not the four set here.
     */
    private String[] validCodes = new String[4];

    @Override
    protected void initData() {

        validCodes = localView.getValidataAndSetImage();
    }

    @Override
    protected void bindListeners() {

        header.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changeInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old codes are discarded, so text already typed is judged against the new set
                // on the next tap.
                validCodes = localView.getValidataAndSetImage();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString();

                boolean hasError = false;

                // Compares position by position: entry i must equal the single character at index
                // i. With codes {"a","b","c","d"}, the input "abcd" passes and "abXd" fails at i =
                // 2; the comparison is case-sensitive.
                for (int i = 0; i < validCodes.length; i++) {

                    String validCode = validCodes[i];

                    // Too short an input counts as a mismatch
                    if (code.length() <= i || !validCode.equals(code.substring(i, i + 1))) {
                        hasError = true;
                        break;
                    }

                }

                if (hasError) {
                    showToast(R.string.local_auth_error, Toast.LENGTH_LONG, null);
                } else {

                    Intent intent = new Intent(LocalAuthActivity.this, LoginWithCodeActivity.class);
                    startActivity(intent);
                    // Finishing removes this check from the back stack once it has passed.
                    finish();

                }


            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_auth;
    }

    @Override
    protected void findViews() {

        header = (HeaderView) findViewById(R.id.header_view);
        header.backImage.setImageResource(R.mipmap.back);
        header.titleView.setText(R.string.local_auth_name);

        codeEdit = (EditText) findViewById(R.id.code_edit_tx);

        localView = (LocalView) findViewById(R.id.checkView);
        changeInfoText = (TextView) findViewById(R.id.change_info_tv);
        nextButton = (Button) findViewById(R.id.next_action_button);
    }

    @Override
    protected void initPresenter() {

    }
}
