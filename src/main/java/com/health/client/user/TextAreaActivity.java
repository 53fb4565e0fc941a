/*
 * Shows a serialized report's diagnostics and suggestions as two text blocks under a fixed title.
 * Diagnostics are gathered only when a non-empty "data_title" extra is given, and that extra also
 * becomes the diagnostics heading. Multi-line diagnostics have each line trimmed, and single-line
 * ones get a point prefix. Every entry's suggestion is appended with a line prefix whether or not
 * the title is given.
 */
package com.health.client.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.report.DiagReportInfo;
import com.health.core.domain.report.DiagnosticInfo;

public class TextAreaActivity extends BaseActivity{
	private DiagReportInfo diagReportInfo;
	private TextView mTvDiagnose;
	private TextView mTvAdvice;
	private TextView mTvDiagnosetitle;
	private TextView mTvAdvicetitle;
	/**
	 * Filled once in initViews and then set into the two text views.
	 */
	private StringBuffer diagnoseStr = new StringBuffer();
	private StringBuffer adviceStr = new StringBuffer();
	private String title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		diagReportInfo = (DiagReportInfo) getIntent().getSerializableExtra("data");
		title = getIntent().getStringExtra("data_title");
		
		setContentView(R.layout.textarea_info);
		initViews();
	}
	
	private void initViews() {
		TitleBar tb = (TitleBar)findViewById(R.id.title_bar);
			tb.setTitle(R.string.str_health_assessment);
		
		
		tb.setLeftTool(1);
		tb.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				finish();
			}
		});
		
	
		mTvDiagnose=(TextView) findViewById(R.id.tv_diagnose);
		mTvAdvice=(TextView) findViewById(R.id.tv_advice);
		mTvDiagnosetitle=(TextView) findViewById(R.id.tv_diagnosetitle);
		mTvAdvicetitle=(TextView) findViewById(R.id.tv_advicetitle);

		if (diagReportInfo!=null) {
			if (diagReportInfo.getDiagList()!=null&&diagReportInfo.getDiagList().size()>0) {
				mTvDiagnosetitle.setVisibility(View.VISIBLE);
					// Without a title, the diagnostics heading is hidden and no diagnostic text is
					// collected.
					if(!TextUtils.isEmpty(title)){
						mTvDiagnosetitle.setText(title);
						for(DiagnosticInfo diagnosticInfo:diagReportInfo.getDiagList()){
							try {
								// If this access throws, for example on a null diagnostic, the
								// catch skips that entry.
								if (diagnosticInfo.getDiagnostic().contains("\n")) {
									// For example, "a \n b" becomes "a\nb\n", with no point
									// prefix.
									String[] content=diagnosticInfo.getDiagnostic().split("\\n");
									for (int i = 0; i < content.length; i++) {
										diagnoseStr.append(content[i].trim());
										diagnoseStr.append("\n");
									}
								}else{
									diagnoseStr.append(getString(R.string.str_point));
									diagnoseStr.append(diagnosticInfo.getDiagnostic());
									diagnoseStr.append("\n");
								}		
							}catch(Exception e) {
								continue;
							}	
						}
					}else{
						mTvDiagnosetitle.setVisibility(View.GONE);
					}
					
					if (diagReportInfo.getDiagList()!=null&&diagReportInfo.getDiagList().size()>0) {
						mTvAdvicetitle.setVisibility(View.VISIBLE);
						// Each suggestion goes on its own line after the line prefix, in list
						// order.
						for(DiagnosticInfo suggestInfo:diagReportInfo.getDiagList()){
							adviceStr.append(getString(R.string.str_line));
							adviceStr.append(suggestInfo.getSuggestion());
							adviceStr.append("\n");
						}
					}else{
						mTvAdvicetitle.setVisibility(View.GONE);
					}				
				}else{
					mTvDiagnosetitle.setVisibility(View.GONE);
					mTvAdvicetitle.setVisibility(View.GONE);
				}
			
			// When no report was passed, both text views keep their layout contents.
			mTvDiagnose.setText(diagnoseStr);
			mTvAdvice.setText(adviceStr);
		}
	}
}
