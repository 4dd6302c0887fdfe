/*
 * Shows the FAQ screen. The question-and-answer string resource is parsed as HTML, and every link
 * in it becomes a tap that opens a confirmation dialog. Confirming that dialog starts
 * SurveyPartnerActivity. setData runs from onCreate after setContentView, so the views it looks up
 * already exist. setTextViewHTML passes each URLSpan to makeLinkClickable, and the back icon uses
 * the shared click listener.
 */
package com.talrora.leaderboard.ui.faq

import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.surveypartner.SurveyPartnerActivity
import org.jetbrains.anko.startActivity

class FAQActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        setData()
    }

    private fun setData() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.faq)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(onClick)
        setTextViewHTML(findViewById(R.id.tvQuesAns), getString(R.string.faq_ques_ans))
    }

    /**
     * Only the back icon is registered with this listener, so any other id matches no branch and
     * is ignored.
     */
    private val onClick = View.OnClickListener { p0 ->
        when (p0!!.id) {
            R.id.ivBack -> onBackPressed()
        }
    }

    fun openDialog() {
        commonConfirmDialogWithButtons(this,
            object : BaseActivity.OnOkClick{
                override fun onDialogClick() {
                    startActivity<SurveyPartnerActivity>()
                }
            }
            , resources.getString(R.string.title_survey_partners),
            resources.getString(R.string.txtcontinue),"",false, true
        )
    }
    @Suppress("DEPRECATION")
    protected fun setTextViewHTML(text: TextView, html: String?) {
        val sequence: CharSequence = Html.fromHtml(html)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        urls.forEach { makeLinkClickable(strBuilder, it) }
        text.text = strBuilder
        // Without LinkMovementMethod the TextView does not pass touches to its clickable spans, so
        // tapping a link would do nothing.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    protected fun makeLinkClickable(
        strBuilder: SpannableStringBuilder,
        span: URLSpan?
    ) {
        // Start, end and flags are read before removeSpan, because a detached span no longer
        // reports a position. The ClickableSpan covers the same range, so the link text looks the
        // same, but its URL is never opened.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
               openDialog()
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }
}
