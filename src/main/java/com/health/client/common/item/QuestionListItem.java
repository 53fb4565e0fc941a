/*
 * Wraps a SurveyInfo as a list row of the given type, storing it as given.
 */
package com.health.client.common.item;

public class QuestionListItem extends BaseItem {

    public SurveyInfo mSurveyInfo;

    public QuestionListItem(SurveyInfo mSurveyInfo, int type) {
        super(type);
        this.mSurveyInfo = mSurveyInfo;
    }
}
