package com.solronix.acneintelligence.adapters;

import Models.Option;
import Models.Question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragments.AnalysisProgressFragment;

import java.util.List;

/**
 * The answer options of one questionnaire question. Tapping an option toggles its selected flag on
 * the Option itself, so the answers travel with the question list. A single-choice question keeps
 * at most one option selected; a multiple-choice question allows up to the question's
 * maximumOptions (no limit when that is 0 or less).
 */
public class CustomOptionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * QuestionTypeID of a single-choice question; every other type is multiple choice.
     */
    public static final int SINGLE_CHOICE_QUESTION_TYPE = 1;

    Context context;
    List<Option> options;
    int questionIndex, questionTypeID;

    public CustomOptionsRecyclerAdapter(Context context, List<Option> options, int questionIndex, int questionTypeID) {
        this.context = context;
        this.options = options;
        this.questionIndex = questionIndex;
        this.questionTypeID = questionTypeID;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        final Option option = options.get(position);

        optionViewHolder.headingText.setText(option.getOptionHeading());
        if (option.getOptionDescription() != null && option.getOptionDescription().length() > 0) {
            optionViewHolder.descriptionText.setText(option.getOptionDescription());
            optionViewHolder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            optionViewHolder.descriptionText.setVisibility(View.GONE);
        }
        optionViewHolder.checkBox.setChecked(option.isSelected());

        optionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked(option);
            }
        });
    }

    private void onOptionClicked(Option option) {
        if (option.isSelected()) {
            option.setSelected(false);
        } else if (questionTypeID == SINGLE_CHOICE_QUESTION_TYPE) {
            for (Option other : options) {
                other.setSelected(false);
            }
            option.setSelected(true);
        } else {
            int maximumOptions = getMaximumOptions();
            if (maximumOptions > 0 && getSelectedCount() >= maximumOptions) {
                // The limit is reached; the tap is ignored until another option is cleared.
                return;
            }
            option.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * The limit comes from the question at questionIndex of the list the fragment built its pages
     * from; 0 when that question is not there.
     */
    private int getMaximumOptions() {
        List<Question> questions = AnalysisProgressFragment.questionList;
        if (questions != null && questionIndex >= 0 && questionIndex < questions.size()) {
            return questions.get(questionIndex).getMaximumOptions();
        }
        return 0;
    }

    private int getSelectedCount() {
        int count = 0;
        for (Option option : options) {
            if (option.isSelected()) {
                count++;
            }
        }
        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_option, parent, false);
        return new OptionViewHolder(view);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView headingText, descriptionText;

        public OptionViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.option_check_box);
            headingText = itemView.findViewById(R.id.option_heading_text);
            descriptionText = itemView.findViewById(R.id.option_description_text);
        }
    }
}
