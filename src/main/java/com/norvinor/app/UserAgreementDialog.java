/*
 * Shows a non-cancelable agreement dialog over a host activity. The agreement text is rendered as
 * inline HTML in a WebView, a separate text view carries a tappable privacy-policy link, and a
 * checkbox gates acceptance. Tapping the agree button closes only the dialog, and only while the
 * checkbox is ticked; otherwise a toast asks the user to accept. Cancelling, or pressing back once
 * the WebView has no history left, closes the dialog and also finishes the host activity. Links
 * opened inside the WebView stay in it, and those pages give the back key history to step through.
 */
package com.norvinor.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvinor.app.Utils.Constants;

/**
 * Acts as its own click listener for both buttons, so onClick tells them apart by view id.
 */
public class UserAgreementDialog extends Dialog implements
        View.OnClickListener {

    /**
     * The host activity passed to the constructor; it is the toast context and is finished on
     * cancel or on the final back press.
     */
    public Activity c;
    public Dialog d;
    public Button agree, cancel;
    /**
     * The acceptance checkbox; its checked state is read only when the agree button is tapped, so
     * ticking it alone never closes the dialog.
     */
    CheckBox iagree;
    Fragment fragment = null;
    /**
     * Shows the agreement, and its back history decides whether back navigates within it or closes
     * both the dialog and the host activity.
     */
    WebView browser;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Text view that holds the privacy-policy link built in onCreate.
     */
    TextView privacy_web;

    /**
     * Binds the dialog to the activity's context; views are looked up in onCreate, not here, so
     * the view fields stay null until onCreate runs.
     */
    public UserAgreementDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which search this dialog's
        // content and would return null without it.
        setContentView(R.layout.dialog_user_agreement);
        // Neither an outside tap nor cancel() may close it; back is handled in onBackPressed.
        setCancelable(false);
        // The agree button is found by the btn_share id, and onClick matches on that same id to
        // run the acceptance check.
        agree = (Button) findViewById(R.id.btn_share);
        cancel = (Button) findViewById(R.id.btn_cancel);
        iagree = (CheckBox) findViewById(R.id.iagree);
        browser = (WebView) findViewById(R.id.web);
        privacy_web = (TextView) findViewById(R.id.privacy_web);
        // Both buttons route to this dialog's onClick.
        agree.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Builds a single anchor whose href is the privacy-policy address and whose text is
        // Privacy Policy; Html.fromHtml turns it into a spanned link.
        String title = "<a href=\"" + Constants.PRIVACY_POLICY + "\">Privacy Policy</a>";
        privacy_web.setText(Html.fromHtml(title));
        // Without LinkMovementMethod the span would show as link text but taps on it would do
        // nothing.
        privacy_web.setMovementMethod(LinkMovementMethod.getInstance());


        // Loads the agreement from a string rather than a URL, with MIME type text/html and a null
        // encoding; the text is static, so changes to the agreement wording are made in this
        // literal.
        browser.loadData("<html><head><font size=4><center><b>" + "User Agreement" + "</b></center></font size></head><body " +
                "align=\"justify\"><font size=2><br><b><i>IMPORTANT NOTE</i></b><br><br><b><i>Please read and " +
                "understand the provisions of this Agreement before the registration. " +
                "In case You have any doubt, contact us and get satisfactory clarifications " +
                "before the registration.</i></b><br><br>This <b>Agreement</b> is " +
                "entered into between <b>Sample Tech Partners</b>, a Limited Liability Partnership registered under the " +
                "Indian Laws having its place of business at Unit 12, Sample Street, " +
                "Example Town-000000, India (hereinafter " +
                "referred to as <b> 'We', 'Us', 'Our'</b>) and <b>'You', 'Your'</b> as a " +
                "<b>User</b> of the application <b>\"Norvinor\"</b><br><br>By accepting " +
                "this Agreement, We presume that You have read and understood the " +
                "provisions contained in this Agreement and You have agreed to the " +
                "terms and conditions set out under this Agreement, unconditionally.<br><br><b>1. General</b><br><br><b>1.1</b> The words and " +
                "phrases used in this Agreement shall have the meaning generally " +
                "understood and universally accepted in the information technology " +
                "industries.<br><b>1.2</b> The terms and conditions contained in this " +
                "Agreement  govern Your use of Norvinor, " +
                "a mobile application and its website. By downloading Norvinor " +
                "You are considered as a User of Norvinor  " +
                "and We presume that You are agreed to the terms of this Agreement " +
                "in letter and spirit. We strictly advise You to not to use Norvinor in case You disagree with the " +
                "terms of this Agreement.<br><b>1.3</b> We presume that each and every " +
                "User, who visit its mobile application or its website has a genuine " +
                "interest in Norvinor.<br><b>1.4</b> We do not demand any personal " +
                "information from You except what is required to register You as a User. " +
                "Using Norvinor and/or sharing information is therefore voluntary and all sharing of information are " +
                "at Your risk.<br><b>1.5</b> We may revise this Agreement from time-to-time, " +
                "without any intimation to You. Such revisions/amendments are applicable " +
                "from the date of its publication in its website/google play page. It is the " +
                "responsibility of the Users to update information as and when revised/amended.<br><br><b>2. Definitions</b><br><br><b>(a)</b> " +
                "<b>\"Norvinor App\"</b> means a Mobile Application owned and operated by Us  " +
                "and all screenshots, pages appearing, appended, available along with this " +
                "Mobile Application.<br><b>(b)</b> <b>\"Norvinor service\"</b> means collectively including " +
                "all processes, contents provided by Norvinor App.<br><b>(c)</b> <b>\"Use\"</b> or " +
                "<b>\"Using\"</b> means to access, view, download, upload, share, or any other legal " +
                "use or otherwise utilising Norvinor for Your benefit." +
                "<br><b>(d)</b> <b>\"User\"</b> or <b>\"You\"</b> means any person who downloads and accesses  " +
                "Norvinor mobile application for her/ his own purposes which includes " +
                "any legal entity defined under laws as a 'Person'.<br><b>(e)</b> <b>\"User's Content/Information\"</b> means any " +
                "information, content, data, text, image or other materials, that You may add, " +
                "share, upload, transmit or store in Norvinor " +
                "for Your personal purposes.<br><br><b>3. Norvinor Services</b><br><br><b>3.1</b> Norvinor is a " +
                "Micro-learning platform that enables learning through Mobiles.<br><br>" +
                "<b>4. User's Obligations</b><br><br><b>4.1</b> By registering with Norvinor " +
                "You acknowledge and agree the following:<br><br><b>(a)</b> You're only " +
                "eligible to enter into this Agreement if You fulfil the requirements " +
                "under law which inter alia includes the attainment of minimum age " +
                "for entering into a contract.<br><b>(b)</b> You are using Norvinor " +
                "for bona-fide and legally authorized purposes; You will not use Norvinor for any unauthorized, illegal purposes (which is " +
                "against the applicable laws) in whatsoever manner.<br><b>(c)</b> The information " +
                "being shared by You with other Users are at Your discretion, wisdom and judgment. " +
                "All such sharing are solely at Your risk. We have nothing to do with the options " +
                "of Users. We are not responsible for the consequences of such sharing in whatsoever manner.<br><br><b>5. Other service terms</b>" +
                "<br><b>5.1</b> By downloading Norvinor, You agree to receive the notifications " +
                "by text, or emails.<br><br><b>6. Representations and Warranties:</b><br><br>" +
                "  You represent and warrant to Us that:<br><b>6.1</b> Your usage of Norvinor  is for the legally permitted " +
                "purposes. You will not use Norvinor for any " +
                "unauthorized, unlawful or illegal purposes.<br><b>6.2</b> The information and " +
                "documents provided by You for registering as a " +
                "User of Norvinor are correct, genuine, complete and accurate.<br><b>6.3</b> " +
                "You have not suppressed any information from Us which is required to be " +
                "furnished to become or continue to be a member.<br><b>6.4</b> Being a " +
                "member, You do not have any rights and privileges in Our corporate affairs. " +
                "You are not authorized to represent Us  " +
                "in any manner.<br><br><b>7. Intellectual Property:</b>" +
                "<br><br>  You shall not use Our brands, names, logos, trademarks, service marks, " +
                "copyrights, patents, designs, software, trade names, proprietary processes, " +
                "tools, methodologies, software or hardware solutions, and improvements thereon " +
                "or other intellectual property rights (individually and collectively \"Intellectual Property\") " +
                "without prior written consent of Us.<br><br><b>8. Indemnification:</b><br><br>  You shall indemnify " +
                "and hold Us harmless from and against any and all loss, damage, deficiency, cost, claim, expense, judgment or " +
                "liability (including costs of defence, court costs and reasonable attorney fees) (collectively \"Claims\") " +
                "occasioned, incurred, suffered by Us or to any third parties arising out of or in connection with, in whole or in part, " +
                "directly or indirectly due to Your:<br><b>(a)</b> Breach of any covenant contained in this Agreement.<br><b>(b)</b> Misrepresentation or breach of any warranty contained in this Agreement.<br><b>(c)</b> Arising from or relating " +
                "to injury to property or injury to person, including death.<br><b>(d)</b> As a result of any act or omission (whether intentional, negligent or otherwise) in connection " +
                "with the obligations under this Agreement.<br><br><b>9. Prohibitions:</b><br><br>  We reserve Our rights to refuse/cancel Your registration in case " +
                "We found that Your purpose of registration is not  genuine; " + "and/or the documents submitted by You are incorrect/incomplete.<br><br><b>10. Suspension of services:</b><br><br>  In case We reasonably believe " +
                "that Our Services are availed for " +
                "any illegal or unauthorized purposes, We reserve Our rights to suspend the services with immediate effect and without notice to You.<br><br><b>11. Force Majeure:</b>" +
                "<br><br>  In this Agreement, \"Force Majeure\" shall mean any of the events or circumstances or combination of events or " +
                "circumstances that is beyond Our reasonable " +
                "control which adversely affects Our performances.  Under a Force Majeure event, We shall not be responsible or liable for, or deemed in breach hereof because " +
                "of, any failure or delay in complying with its obligations under or pursuant to this Agreement.<br><br><b>12. Confidentiality:</b><br><br>  You are not authorized to " +
                "disclose any information to a third party which  otherwise adversely affect Our Services.<br><br><b>13. Applicable Law " +
                "and Dispute Resolution:</b><br><br>  This Agreement shall be interpreted in accordance with Laws of India. Any dispute, " +
                "controversy or claim arising out " +
                "of or in relation to this Agreement, if the same cannot be settled amicably between Us, the Courts in Mangaluru, Karnataka, will " +
                "have exclusive jurisdiction.<br><br><b>14. Entire Agreement:</b><br><br>  This " +
                "Agreement constitutes " +
                "the entire agreement and understanding between Us. We reserve Our right to amend this Agreement as and when required, without prior notice to the " +
                "members. The amended agreement will be uploaded in <i>Norvinor</i> website.<br><br><b>15. Our Relationship with Members:</b><br><br>" +
                "  No arrangement with Members shall constitute or be deemed to constitute an agency, " +
                "partnership, joint venture. We do not act as an agent or representative " +
                "of You in whatsoever manner.<br><br><b>16. No Warranty</b><br><br>  " +
                "We do not grant any express or implied warranties other than what is stipulated under this Agreement.</body></html>", "text/html", null);
        // Replacing the default client keeps followed links inside this WebView instead of handing
        // them to another app, so each visited page enters the history that onBackPressed walks.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in the same view; returning true tells the WebView the navigation
                // was handled here, so it does not process the URL a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }
        });

    }

    /**
     * Dispatches on the clicked view's id; any id other than the two buttons falls to default and
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // Acceptance requires the checkbox. Ticked dismisses only the dialog and leaves
                // the host activity running. Unticked keeps the dialog open and shows the
                // accept_agreement message.
                if (iagree.isChecked()) {
                    dismiss();
                } else {
                    Toast.makeText(c, R.string.accept_agreement, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_cancel:
                // Dismissing before finishing removes the dialog's window before the activity that
                // owns it goes away.
                dismiss();
                c.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Back steps through WebView history first, so after following two links it takes two presses
     * to return to the agreement; only a press with no earlier page left acts like cancel.
     */
    @Override
    public void onBackPressed() {
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            // no page left in the web history: close the host activity
            dismiss();
            c.finish();
        }
    }
}
