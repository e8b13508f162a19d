/*
 * Service menu with three entries. Common questions and help both open the "app_web" screen with a
 * URL and title taken from string resources. Feedback opens the feedback screen only when
 * UserManager reports a saved login, and otherwise opens the login screen.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.view.View;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.util.UserManager;

public class SailedServiceActivity extends BaseActivity implements View.OnClickListener {
	private View problemTxt, feedbackTxt, helpTxt;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_sailed_service);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		problemTxt = findViewById(R.id.problem_txt);
		feedbackTxt = findViewById(R.id.feedback_txt);
		helpTxt = findViewById(R.id.help_txt);
	}

	@Override
	protected void setListener() {
		problemTxt.setOnClickListener(this);
		feedbackTxt.setOnClickListener(this);
		helpTxt.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.sailed_service);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.problem_txt) {
			// 常见问题
			Intent intent = Actions.getIntent("app_web");
			// Same "url" and "title" extras that RegisterActivity uses for its protocol link.
			intent.putExtra("url", getString(R.string.url_question));
			intent.putExtra("title", getString(R.string.common_problem));
			startActivity(intent);
		}else if(id == R.id.feedback_txt){
			//意见反馈
			if(UserManager.isSaveLogin()){
				startActivity(Actions.getIntent("app_feedback"));
			} else {
				// The login screen is started without waiting for a result, so feedback is not
				// opened after the user logs in; they must tap the entry again.
				Intent intent = Actions.getIntent("app_login");
				startActivity(intent);
			}
		}else if(id == R.id.help_txt){
			//帮助文档
			Intent intent = Actions.getIntent("app_web");
			// Mirrors the common-question entry with the help URL and title.
			intent.putExtra("url", getString(R.string.url_help));
			intent.putExtra("title", getString(R.string.device_help));
			startActivity(intent);
		}
	}
}
