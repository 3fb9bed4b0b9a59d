package com.velsavan.osmessenger.Activities.CallVoiceIP;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.SinchService;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;

/**
 * The screen of a call in progress: the other party's name and the call's state. The call is found by the CALL_ID extra through SinchService once
 * it is bound; the screen closes when the call ends or is hung up here.
 */
public class CallScreenActivity extends CustomBaseActivity {

    private String mCallId;
    private TextView mCallState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_screen);

        mCallId = getIntent().getStringExtra(SinchService.CALL_ID);
        TextView remoteUser = (TextView) findViewById(R.id.remoteUser);
        remoteUser.setText(getIntent().getStringExtra("calle_name"));
        mCallState = (TextView) findViewById(R.id.callState);

        Button hangup = (Button) findViewById(R.id.hangupButton);
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall();
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call == null) {
            // The call has already ended (or never existed).
            finish();
            return;
        }
        call.addCallListener(new SinchCallListener());
        showState(call.getState());
    }

    private void endCall() {
        Call call = getSinchServiceInterface() == null ? null : getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.hangup();
        }
        finish();
    }

    private void showState(CallState state) {
        mCallState.setText(state.toString());
    }

    private class SinchCallListener implements CallListener {

        @Override
        public void onCallProgressing(Call call) {
            showState(call.getState());
        }

        @Override
        public void onCallEstablished(Call call) {
            showState(call.getState());
        }

        @Override
        public void onCallEnded(Call call) {
            finish();
        }
    }
}
