/*
 * Runs one quiz level: riddles are loaded from AdHelper, ten of them are picked for the level, and
 * each is shown with answer buttons until all ten are answered. loadQuestions fills questions and
 * answers and then calls showQuestion. Each option tap goes through onClick to pickAnswer, which
 * scores it and moves questionNumber on. pickAnswer then shows the next question or hands LEVEL
 * and SCORE to ResultActivity. questionNumber and score live only in this instance.
 */
package com.galnonia.justriddles.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.gms.ads.AdView;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.models.Riddle;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One quiz level (the LEVEL extra): 10 questions, each answered by picking one of four answers.
 * Level N asks the riddles from the (N-1)*10-th on, wrapping round the list. After the tenth pick
 * ResultActivity is started with LEVEL and SCORE, the number of right picks.
 */
public class DetailQuizActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Also the number of questions asked, so the score sent to the result screen runs from 0 to
     * this.
     */
    static final int QUESTIONS_PER_LEVEL = 10;

    int level = 1;
    /**
     * Index into questions of the question on screen; reaching questions.size() ends the level.
     */
    int questionNumber = 0;
    int score = 0;
    ArrayList<Riddle> questions = new ArrayList<>();
    /**
     * Every distinct answer in the whole riddle list, in first-seen order; the wrong options are
     * drawn from it.
     */
    ArrayList<String> answers = new ArrayList<>();
    private AdHelper riddleLoader = null;

    TextView questionNumberView, questionView;
    Button[] optionButtons;
    AdView adView;

    public void loadQuestions() {
        riddleLoader = new AdHelper(this);
        riddleLoader.getRiddles(null, new MainThreadCallback<ArrayList<Riddle>>() {
            @Override
            protected void deliver(ArrayList<Riddle> riddles) {
                // A failed or empty load leaves questions empty, so onClick ignores option taps
                // and only the back button works.
                if (riddles.isEmpty()) {
                    CommonUtils.showToast(DetailQuizActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
                    return;
                }
                // The modulo wraps round the list. For example, level 3 with 25 riddles starts at
                // 20, giving riddles 20 to 24 and then 0 to 4; with fewer than ten riddles, some
                // repeat.
                int start = (level - 1) * QUESTIONS_PER_LEVEL;
                for (int i = 0; i < QUESTIONS_PER_LEVEL; i++) {
                    questions.add(riddles.get((start + i) % riddles.size()));
                }
                for (Riddle riddle : riddles) {
                    // Skipping duplicates keeps every option text distinct, so in pickAnswer only
                    // the right button's text can equal the answer.
                    if (!answers.contains(riddle.getAnswer())) {
                        answers.add(riddle.getAnswer());
                    }
                }
                showQuestion();
            }
        });
    }

    /**
     * Shows the current question with its own answer and three other riddles' answers, shuffled.
     */
    public void showQuestion() {
        Riddle riddle = questions.get(questionNumber);
        questionNumberView.setText("Question " + (questionNumber + 1) + "/" + QUESTIONS_PER_LEVEL);
        // Turns the two-character sequence backslash-n stored in the text into real line breaks.
        questionView.setText(riddle.getQuestion().replace("\\n", System.getProperty("line.separator")));

        ArrayList<String> others = new ArrayList<>(answers);
        // Because answers holds no duplicates, this removes the right answer entirely, so it can't
        // appear twice among the options.
        others.remove(riddle.getAnswer());
        Collections.shuffle(others);
        // With fewer than four distinct answers overall there are fewer options. For example, two
        // distinct answers give one wrong and one right option, and the loop below hides the two
        // unused buttons.
        ArrayList<String> options = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
        options.add(riddle.getAnswer());
        Collections.shuffle(options);

        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(i < options.size() ? View.VISIBLE : View.GONE);
            optionButtons[i].setText(i < options.size() ? options.get(i) : "");
        }
    }

    public void pickAnswer(Button optionButton) {
        // The button texts were set by showQuestion from the answers list, so a plain text match
        // decides the pick.
        if (optionButton.getText().toString().equals(questions.get(questionNumber).getAnswer())) {
            score++;
            SoundPlayer.playSound(this, "CORRECT");
        } else {
            SoundPlayer.playSound(this, "WRONG");
        }

        questionNumber++;
        // Once loaded, questions always holds ten items, so the level ends after the tenth pick.
        if (questionNumber < questions.size()) {
            showQuestion();
        } else {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("LEVEL", level);
            intent.putExtra("SCORE", score);
            startActivity(intent);
            // Finishing removes the answered quiz from the back stack, so going back from the
            // result doesn't return to it.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        CommonUtils.countUserClick();
        CommonUtils.vibrate(this);
        if (v.getId() == R.id.quiz_back_button) {
            onBackPressed();
        } else if (!questions.isEmpty()) {
            pickAnswer((Button) v);
        }
    }

    /**
     * Back leaves at once with exit ads off; with them on, leaving goes through
     * AdManager.tryShowInterstitial, as on the other screens.
     */
    @Override
    public void onBackPressed() {
        CommonUtils.countUserClick();
        try {
            SoundPlayer.playSound(this, "TAP");
            if (!AdManager.exitAdEnabled) {
                finish();
                return;
            }
            AdManager.incrementUserClicks();
            AdManager.tryShowInterstitial(this, true);
        } catch (Exception e) {
            // Any failure while playing the sound or showing the ad still closes the screen.
            finish();
            CommonUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_quiz);

        // A missing extra means level 1.
        level = getIntent().getIntExtra("LEVEL", 1);
        ((TextView) findViewById(R.id.quiz_heading)).setText("Level " + level);
        questionNumberView = findViewById(R.id.quiz_question_no);
        questionView = findViewById(R.id.quiz_question);
        optionButtons = new Button[]{findViewById(R.id.quiz_option1), findViewById(R.id.quiz_option2),
                findViewById(R.id.quiz_option3), findViewById(R.id.quiz_option4)};
        for (Button optionButton : optionButtons) {
            optionButton.setOnClickListener(this);
        }
        ((AppCompatImageButton) findViewById(R.id.quiz_back_button)).setOnClickListener(this);

        // The questions appear only when the callback delivers; until then the buttons keep their
        // layout text.
        loadQuestions();

        // The banner follows the same flag as on the other screens.
        if (AdManager.exitAdEnabled) {
            adView = new AdView(this);
            AdManager.showBannerAd(this, (FrameLayout) findViewById(R.id.adView_quiz), adView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (riddleLoader != null) {
            riddleLoader.close();
            riddleLoader = null;
        }
    }
}
