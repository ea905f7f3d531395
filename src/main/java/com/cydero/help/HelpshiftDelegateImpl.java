/*
 * Turns Helpshift session and conversation callbacks into analytics events. Each handled callback
 * builds a fresh map with a single entry, either a true flag or the survey score, and sends it
 * through the platform singleton under the event name "helpshift". The attachment and notification
 * callbacks do nothing.
 */
package com.cydero.help;

import com.helpshift.Helpshift;
import com.cydero.platform.CyderoPlatform;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HelpshiftDelegateImpl implements Helpshift.HelpshiftDelegate {
	public static final String HELPSHIFT = "helpshift";
	public static final String ACCEPT_RESOLUTION = "User accepted the solution";
	public static final String DECLINE_RESOLUTION = "User rejected the solution";

	@Override
	public void helpshiftSessionBegan() {
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("faq_opened", true);
		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, parms);
	}

	@Override
	public void helpshiftSessionEnded() {
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("faq_closed", true);
		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, parms);
	}

	@Override
	public void newConversationStarted(String conversationId) {
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("unique_conversation_started", true);
		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, parms);
	}

	@Override
	public void userRepliedToConversation(String reply) {
		Map<String, Object> parms = new HashMap<String, Object>();
		// Matching ignores case, so "user accepted the solution" counts as acceptance. Any text
		// that equals neither constant is recorded as a plain response.
		if (reply.equalsIgnoreCase(ACCEPT_RESOLUTION))
			parms.put("accepted_resolution", true);
		else if (reply.equalsIgnoreCase(DECLINE_RESOLUTION))
			parms.put("rejected_resolution", true);
		else
			parms.put("user_responded", true);
		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, parms);
	}

	@Override
	public void userCompletedCustomerSatisfactionSurvey(int score, String surveyData) {
		Map<String, Object> parms = new HashMap<String, Object>();
		// Only the score is tracked; surveyData is dropped.
		parms.put("survey_score", new Integer(score));
		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, parms);
	}

	@Override
	public void displayAttachmentFile(File attachedFile) {
	}

	/**
	 * The count given here is ignored. Listeners get counts through
	 * HelpshiftHelper.updateHelpNotificationsCount instead.
	 */
	@Override
	public void didReceiveNotification(int newMessagesCount) {
	}
}
