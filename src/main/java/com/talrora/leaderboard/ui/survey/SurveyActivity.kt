/*
 * Runs a survey one question at a time. The survey id comes from the launching intent, the
 * questions are fetched with it, and each question is shown with answer views that match its
 * answer type. On the submit button, the current answer is checked and stored on its question, and
 * the screen moves to the next index. After the last question, every stored answer is serialised
 * with Gson, encrypted and sent. The reward points are then handed to the thank-you screen.
 */
package com.talrora.leaderboard.ui.survey

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.talrora.leaderboard.R
import com.talrora.leaderboard.data.network.model.CommonResponse
import com.talrora.leaderboard.data.network.model.SurveyQuestions
import com.talrora.leaderboard.ui.base.BaseActivity
import com.talrora.leaderboard.ui.thank.ThankYouSurveyActivity
import com.talrora.leaderboard.utils.AppLogger
import com.talrora.leaderboard.utils.BaseUtils

import kotlinx.android.synthetic.main.activity_survey.*
import org.jetbrains.anko.startActivity

/**
 * Listens for clicks on the submit button, the back icon and the media area; onClick gives a
 * branch only to the first two.
 */
class SurveyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Replaced whole by each question response; index points into it and getAns walks it in order.
     */
    private var arSurveyQuestions: ArrayList<SurveyQuestions> = ArrayList()
    /**
     * The question on screen. Answer listeners and onClick read and write this field, so it must
     * be reassigned before new answer views are built.
     */
    private var surveyQuestions: SurveyQuestions = SurveyQuestions()
    /**
     * Zero-based position of the shown question; it only ever grows, by one per validated answer.
     */
    private var index = 0
    private var surveyId = ""
    /**
     * Kept as the raw intent string and forwarded unchanged, both in the submit request and to the
     * thank-you screen.
     */
    private var points = ""

    /**
     * Child index of the checked radio button, with -1 meaning no choice yet for the current
     * single-answer question.
     */
    private var ansPos = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)
        setAnswers()
        clickListener()

        // Without a survey id no questions are requested, so the question views are never filled.
        if (intent.hasExtra("KEY_SURVEY_ID")) {
            surveyId = intent.getStringExtra("KEY_SURVEY_ID")
            getSurveyQuestions()
        }

        if (intent.hasExtra("KEY_REWARD_POINTS")) {
            points = intent.getStringExtra("KEY_REWARD_POINTS")
        }
        tvTitle.text = resources.getString(R.string.survey)

    }

    private fun submitSurvey() {
        // Keys come from string resources, so the parameter names sent depend on those values.
        val hashMap = HashMap<String, String>()
        hashMap[getString(R.string.param_survey_id)] = surveyId
        hashMap[getString(R.string.param_servay_points)] = points
        hashMap[getString(R.string.param_answers)] = Gson().toJson(getAns()).toString()

        AppLogger.e("Request", hashMap.toString())

        // The map is encrypted before it reaches the request, and the subscription joins
        // mCompositeDisposable.
        callApi(requestInterface.submitServey(encrypt.encrypt(hashMap)), true)?.subscribe(
            { t -> onSubmitSurvey(t) }, { t ->
                run { onResponseFailure(t, true) }
            })?.let { mCompositeDisposable.add(it) }
    }

    private fun onSubmitSurvey(resp: CommonResponse) {
        onResponse(true)
        AppLogger.e("data", resp.rawData)
        // finish follows, so going back from the thank-you screen does not return to a survey that
        // has already been sent.
        startActivity<ThankYouSurveyActivity>("KEY_REWARD_POINTS" to points)
        finish()
    }

    private fun getSurveyQuestions() {
        callApi(requestInterface.getSurveyQuestions(surveyId), true)?.subscribe(
            { t -> onQuestionResponse(t) }, { t ->
                run { onResponseFailure(t, true) }
            })?.let { mCompositeDisposable.add(it) }
    }

    private fun onQuestionResponse(resp: CommonResponse) {
        onResponse(true)
        // An empty result shows the no-data layout instead of questions; otherwise the question at
        // the current index, 0 at first load, is drawn.
        arSurveyQuestions = resp.getArrayData(SurveyQuestions::class.java)

        if (arSurveyQuestions.size != 0) {
            clMain.visibility = View.VISIBLE
            llNoDataFound.visibility = View.GONE
            tvSubmit.visibility = View.VISIBLE
            setQuestionAnswer()
        } else {
            clMain.visibility = View.GONE
            llNoDataFound.visibility = View.VISIBLE
        }
    }

    private fun setQuestionAnswer() {
        // Reset here so a radio choice made on the previous question cannot pass validation for
        // this one.
        ansPos = -1

        surveyQuestions = arSurveyQuestions[index]

        tvQuestion.text = surveyQuestions.question
        // For example, index 1 of 3 questions fills the resource with "2" and "3".
        tvTotalSurvey.text =
            resources.getString(
                R.string.outOfQuestions, (index + 1).toString(),
                arSurveyQuestions.size.toString()
            )

        // Old answer views are cleared first; otherwise the new question's options would be
        // appended under the previous ones.
        llSurveyQuestions.removeAllViews()

        checkAnswerType()

        rlMedias.visibility = View.GONE
        ivPlay.visibility = View.GONE
        // Only question_type "2" shows media, loaded by Glide from question_media into ivMedia.
        if (surveyQuestions.question_type == "2") {
            rlMedias.visibility = View.VISIBLE
            Glide.with(this@SurveyActivity).load(surveyQuestions.question_media).into(ivMedia)
        } else {
            rlMedias.visibility = View.GONE
        }
        // On the last question the button reads submit; onClick uses the same test to decide
        // between sending and advancing.
        if (index == arSurveyQuestions.size - 1) {
            tvSubmit.text = getString(R.string.submit)
        }
    }

    //check answer type
    private fun checkAnswerType() {
        llAnswer.visibility = View.GONE;
        llSurveyQuestions.visibility = View.VISIBLE
        // Type "1" builds radio buttons, "2" builds checkboxes and "3" shows the free-text area.
        // Any other value leaves the answer list visible but empty.
        when (surveyQuestions.answer_type) {
            "1" -> {
                setSingleAnswer()
            }

            "2" -> {
                setAnswers()
            }
            "3" -> {
                llSurveyQuestions.visibility = View.GONE
                llAnswer.visibility = View.VISIBLE

            }
        }
    }

    //set single radio button answers
    private fun setSingleAnswer() {
        val rg = RadioGroup(this)
        rg.orientation = RadioGroup.VERTICAL
        val params = LinearLayout.LayoutParams(
            RadioGroup.LayoutParams.MATCH_PARENT,
            RadioGroup.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = 10
        // Buttons are added in answer order, so a button's child index equals its position in
        // answers.
        for (i in surveyQuestions.answers.indices) {
            val radioButton = RadioButton(BaseUtils.getContext())
            radioButton.text = surveyQuestions.answers[i].answer
            radioButton.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
            radioButton.textSize = resources.getDimension(R.dimen._6sdp)
            radioButton.id = View.generateViewId()
            radioButton.setPadding(15, 0, 0, 0)
            radioButton.buttonDrawable = ContextCompat.getDrawable(this, R.drawable.custom_radio)
            radioButton.typeface = ResourcesCompat.getFont(this, R.font.baloo_reguler)
            // The same listener is set again on each pass; it reads the checked button's position.
            // For example, checking the third button gives ansPos 2, and onClick then stores
            // answers[2].id.
            rg.setOnCheckedChangeListener { group, checkedId ->
                val radioButton = findViewById<View>(checkedId) as RadioButton
                this.ansPos = rg.indexOfChild(radioButton)
            }
            rg.addView(radioButton)
        }
        llSurveyQuestions.addView(rg)
    }

    private fun clickListener() {
        tvSubmit.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        rlMedias.setOnClickListener(this)
    }


    //set multiple checkbox answers
    private fun setAnswers() {
        for (i in surveyQuestions.answers.indices) {
            val answers = CheckBox(applicationContext)
            answers.text = surveyQuestions.answers[i].answer
            answers.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
            answers.textSize = resources.getDimension(R.dimen._6sdp)
            answers.setPadding(15, 0, 0, 0)
            answers.buttonDrawable = ContextCompat.getDrawable(this, R.drawable.bg_checkbox)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = 10
            answers.typeface = ResourcesCompat.getFont(this, R.font.baloo_reguler)
            // The listener reads surveyQuestions when it fires, not when it is created, and sets
            // isSelected on entry i of that question's answers.
            answers.setOnCheckedChangeListener { buttonView, isChecked ->
                surveyQuestions.answers[i].isSelected = isChecked
            }
            llSurveyQuestions.addView(answers, params)

        }
    }


    override fun onPause() {
        super.onPause()
        releaseVideo()
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            tvSubmit.id -> {

                // Each branch stores selectedAns or shows a toast and returns, so the index does
                // not move until the answer is valid. Unknown types skip this check and advance.
                when (surveyQuestions.answer_type) {
                    "1" -> {
                        if (ansPos == -1) {
                            toast(resources.getString(R.string.error_radio), true)
                            return
                        } else {
                            surveyQuestions.selectedAns = surveyQuestions.answers[ansPos].id
                        }
                    }
                    "2" -> {
                        val selectedOptions = surveyQuestions.answers.filter { it.isSelected }
                        if (selectedOptions.isNotEmpty()) {
                            // Ids of the checked options are joined in list order; for example,
                            // ids "4" and "7" become "4,7".
                            surveyQuestions.selectedAns = TextUtils.join(
                                ",",
                                selectedOptions.map { it.id })
                        } else {
                            toast(resources.getString(R.string.error_checkbox), true)
                            return
                        }
                    }
                    "3" -> {
                        if (etAnswer.text.toString().isNotEmpty().not()) {
                            toast(resources.getString(R.string.error_answer), true)
                            return
                        } else {
                            surveyQuestions.selectedAns = etAnswer.text.toString()
                        }
                    }
                }

                // The last question triggers submitSurvey; any earlier one moves on by one and
                // redraws the screen.
                if (index == arSurveyQuestions.size - 1) {
                    submitSurvey()
                } else {
                    index++
                    tvSubmit.text = getString(R.string.next)
                    setQuestionAnswer()
                }
            }

            ivBack.id -> {
                finish()
            }

        }
    }

    /**
     * Gives one entry per loaded question, in list order, pairing the question id with whatever
     * selectedAns holds.
     */
    private fun getAns(): ArrayList<AnsModel> {
        val ansList = arrayListOf<AnsModel>()
        for (i in arSurveyQuestions.indices) {
            val ansModel = AnsModel()
            ansModel.question_id = arSurveyQuestions[i].id
            ansModel.answer_id = arSurveyQuestions[i].selectedAns
            ansList.add(ansModel)
        }
        return ansList
    }

    /**
     * Gson uses these property names as the JSON keys in the answers parameter.
     */
    class AnsModel(var question_id: String = "", var answer_id: String? = "")

    private fun releaseVideo() {
    }
}
