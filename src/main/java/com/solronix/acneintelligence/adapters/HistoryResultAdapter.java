package com.solronix.acneintelligence.adapters;

import Models.AnalysisResult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragments.AnalysisResultsFragment;

import java.util.List;

/**
 * Analysis results with their photo and the acne, dryness and inflammation grades. As history,
 * each row is titled by its date (the first as the current analysis); otherwise the row is titled
 * as the latest analysis with the date beside it.
 */
public class HistoryResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<AnalysisResult> results;
    boolean isHistory;

    public HistoryResultAdapter(Context context, List<AnalysisResult> results, boolean isHistory) {
        this.context = context;
        this.results = results;
        this.isHistory = isHistory;
    }

    public void updateData(List<AnalysisResult> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
        // A recycled row may have had its image hidden for a result without one.
        resultViewHolder.resultImage.setVisibility(View.VISIBLE);
        // Uses the result's decoded bitmap, or decodes acne.baseImage when there is none.
        AnalysisResultsFragment.updateProgressBarUI(results.get(position), position, isHistory,
                resultViewHolder.titleText, resultViewHolder.dateText, resultViewHolder.resultImage,
                resultViewHolder.acnePb, context, resultViewHolder.acneGradeText,
                resultViewHolder.drynessPb, resultViewHolder.drynessGradeText,
                resultViewHolder.inflammationPb, resultViewHolder.inflammationGradeText);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_result, parent, false);
        return new ResultViewHolder(view);
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, dateText, acneGradeText, drynessGradeText, inflammationGradeText;
        ImageView resultImage;
        ProgressBar acnePb, drynessPb, inflammationPb;

        public ResultViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.history_result_title_text);
            dateText = itemView.findViewById(R.id.history_result_date_text);
            resultImage = itemView.findViewById(R.id.history_result_img);
            acnePb = itemView.findViewById(R.id.history_acne_pb);
            acneGradeText = itemView.findViewById(R.id.history_acne_grade_text);
            drynessPb = itemView.findViewById(R.id.history_dryness_pb);
            drynessGradeText = itemView.findViewById(R.id.history_dryness_grade_text);
            inflammationPb = itemView.findViewById(R.id.history_inflammation_pb);
            inflammationGradeText = itemView.findViewById(R.id.history_inflammation_grade_text);
        }
    }
}
