/*
 * Drives the phone-number entry screen for PhoneView: it inflates phone_fragment, copies typed
 * digits into a larger preview label, and ties the submit button to an agreement toggle. One
 * onClick switch routes clicks to PhoneView (manager) to submit the number or open the agreement
 * page. The toggle only changes local button state.
 */
package com.solneren.android.prometheus.view.phone;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.util.ValidateUtil;

public class PhoneUI extends BaseUI<PhoneView> implements View.OnClickListener {
    private EditText phone;
    private TextView largerTxt;
    private Button submit;
    /**
     * Its selection state acts as the agreement flag, and toClickAgree keeps submit's enabled
     * state equal to it.
     */
    private ImageView agreeBtn;

    @Override
    protected View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phone_fragment, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        phone = (EditText) view.findViewById(R.id.phonetxt);
        largerTxt = (TextView) view.findViewById(R.id.largertxt);
        submit = (Button) view.findViewById(R.id.submitbtn);
        submit.setOnClickListener(this);
        agreeBtn = (ImageView) view.findViewById(R.id.agreebtn);
        agreeBtn.setOnClickListener(this);
        // Starts selected so that submit begins enabled, matching the toggle rule.
        agreeBtn.setSelected(true);
        view.findViewById(R.id.agreetxt).setOnClickListener(this);
        initTextListener();
    }

    private void initTextListener() {
        phone.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs after every edit, including the setText call in setPhone, so the preview
            // follows the field. An empty field hides the preview instead of showing blank text.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    largerTxt.setText(s.toString());
                    largerTxt.setVisibility(View.VISIBLE);
                } else {
                    largerTxt.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * PhoneView.doUICreated calls this to prefill the field, and the text watcher then updates the
     * preview.
     */
    public void setPhone(String phoneStr) {
        phone.setText(phoneStr);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitbtn:
                toSubmit();
                break;
            case R.id.agreetxt:
                toLookupAgreement();
                break;
            case R.id.agreebtn:
                toClickAgree();
                break;
            default:
                break;
        }
    }


    /**
     * Reads the field as typed and passes it to PhoneView.toNext, gated by the result of
     * ValidateUtil.phone. No message is shown here when the gate blocks it.
     */
    private void toSubmit() {
        String phoneStr = phone.getText().toString();
        if (!ValidateUtil.phone(phoneStr)) {
            manager.toNext(phoneStr);
        }
    }

    private void toLookupAgreement() {
        manager.toLookup();
    }

    /**
     * Flips selection and submit enablement together. For example, going from selected to
     * unselected disables submit, so an unticked agreement blocks submission.
     */
    private void toClickAgree() {
        if (agreeBtn.isSelected()) {
            agreeBtn.setSelected(false);
            submit.setEnabled(false);
        } else {
            agreeBtn.setSelected(true);
            submit.setEnabled(true);
        }
    }
}
