/*
 * Shows a user's skin progress: a baseline and a latest session photo, plus line charts of acne,
 * dryness and inflammation severity. Depending on AppConfig, the charts are either six per-concern
 * weekly and monthly charts or one combined chart. onCreate inflates the layout and calls init,
 * which binds views and tabs and then either reuses the cached StaticValues.trackHistory or
 * fetches it through getHistoryChunk; both paths end in setupGraph. setupGraph reads chart points
 * from StaticValues.loginResponse and passes them either to setupGraphData, which fills each chart
 * via setData, or to CreateDataSet and setupOverallGraphData for the combined chart. Shared state
 * lives in StaticValues: the fetched history, the last image id used as a request cursor, and the
 * refresh flag that init checks.
 */
package com.solronix.acneintelligence.activities;

import Models.ServiceResponse;
import Models.SessionHistory;
import Models.TrackHistory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.AppConfig;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.adapters.AppIntroDotAdapter;
import com.solronix.acneintelligence.mpchart.charts.LineChart;
import com.solronix.acneintelligence.mpchart.components.AxisBase;
import com.solronix.acneintelligence.mpchart.components.Legend;
import com.solronix.acneintelligence.mpchart.components.LimitLine;
import com.solronix.acneintelligence.mpchart.components.MarkerView;
import com.solronix.acneintelligence.mpchart.components.XAxis;
import com.solronix.acneintelligence.mpchart.components.YAxis;
import com.solronix.acneintelligence.mpchart.custom.MyMarkerView;
import com.solronix.acneintelligence.mpchart.data.Entry;
import com.solronix.acneintelligence.mpchart.data.LineData;
import com.solronix.acneintelligence.mpchart.data.LineDataSet;
import com.solronix.acneintelligence.mpchart.formatter.IAxisValueFormatter;
import com.solronix.acneintelligence.mpchart.highlight.Highlight;
import com.solronix.acneintelligence.mpchart.interfaces.datasets.ILineDataSet;
import com.solronix.acneintelligence.mpchart.listener.OnChartValueSelectedListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is bound in init, so any method below that touches one must run after init has
 * reached the matching findViewById call.
 */
public class ProgressActivity extends AppCompatActivity {
    /**
     * Roboto Medium face loaded near the end of init; setupGraphData and setupOverallGraphData
     * apply it to limit-line labels, so it must be loaded before either runs.
     */
    protected Typeface mediumTypeface;
    private Context context;
    private ImageView todayImage, firstTimeImage, backImg;
    /**
     * The six per-concern charts (acne, dryness and inflammation, each in a weekly and a monthly
     * variant) are filled only when singleChartRepresentation is false.
     */
    private LineChart chartAcneMonth, chartAcneWeek, chartDrynessWeek, chartDrynessMonth, inflammationChartWeek, inflammationChartMonth;
    private TextView todayImageText;
    private TextView severityTV, drynessTV, inflammationTV;
    /**
     * Dot indicator with three positions, kept in step with the concern flipper by the tab
     * listener and the label click handler.
     */
    private AppIntroDotAdapter concernDotAdapter;
    private RecyclerView concernDotRecyclerView;
    private TabLayout concernTabLayout, acneTabLayout, drynessTabLayout, inflammationTabLayout;
    /**
     * ViewFlippers switched by position: concernViewPager holds one page per concern (0 severity,
     * 1 dryness, 2 inflammation), and each of the other three flips to the child at its own tab's
     * position.
     */
    private ViewFlipper concernViewPager, acneViewPager, drynessViewPager, inflammationViewPager;
    private ImageView flipperImgNavigator;
    /**
     * Non-cancelable loading dialog shown for the whole history request and dismissed first thing
     * in the callback.
     */
    private ProgressDialog progressDialog;
    private RequestOptions requestOptions;
    private RelativeLayout seePhotosRL, chart_overal_layout;
    private LinearLayout charts_layout, chart_oveall_legends;
    /**
     * Legend rows under the combined chart; setLegendListeners gives each a click handler that
     * shows or hides the data set with the matching color.
     */
    private LinearLayout llayout_AcneLegend, llayout_DrynessLegend, llayout_InflamationLegend;
    /**
     * Combined chart holding all three concern lines, drawn only when singleChartRepresentation is
     * true.
     */
    private LineChart chart_overal;
    private RelativeLayout chartAcneWeekRL, chartAcneMonthRL, chartDrynessWeekRL, chartDrynessMonthRL, inflammationChartWeekRL, inflammationChartMonthRL;
    /**
     * Placeholders shown in place of a chart and its container when that chart has fewer than two
     * points.
     */
    private LinearLayout emptyProgressLLAcne_week, emptyProgressLLAcne_month, emptyProgressLLDryness_week, emptyProgressLLDryness_month, emptyProgressLLInflammation_week, emptyProgressLLInflammation_month;

    /**
     * Read once per instance: true selects the combined-chart path in both init and setupGraph,
     * false the six separate charts.
     */
    private boolean singleChartRepresentation = AppConfig.isSingleChartInProgressScreen;
    /**
     * Target number of x slots for the combined chart; setupGraph pads short histories up to it,
     * and setupOverallGraphData derives the visible x range from it.
     */
    private int maxChartRange = AppConfig.maximumXValuesDisplayInChart;

    /**
     * Multiplies each entry's y by factor in place, so the caller's Entry objects are changed; the
     * calls here pass 1, which leaves them as they were. It then builds a smooth line styled in
     * the given hex color and wires the legend row for strLegend. That row later finds this set by
     * color, so each set needs its own color.
     */
    private LineDataSet CreateDataSet(ArrayList<Entry> strValues, float factor, String strLegend, String strColor) {
        // Scaling happens before the set is built and acts on the same Entry objects the caller
        // passed in.
        for (Entry data : strValues) {
            data.setY(data.getY() * factor);
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
        // one missing the leading hash.
        int color = Color.parseColor(strColor);
        LineDataSet lineDataSet = new LineDataSet(strValues, strLegend);
        lineDataSet.setDrawIcons(false);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        lineDataSet.setFormSize(15.f);
        lineDataSet.setValueTextSize(9f);
        lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
        lineDataSet.setDrawFilled(false);    //True  to fill the chart.
        // Horizontal Bezier mode draws a smoothed curve through the points instead of straight
        // segments.
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // Registering here ties the legend row to this exact color; a later call for the same
        // legend replaces the earlier click handler, because a view keeps only one.
        setLegendListeners(strLegend, color);
        return lineDataSet;
    }

    /**
     * Fetches the track history starting after StaticValues.lastImageIdForTrackHistory, which init
     * resets to 0 for a full load. The dialog blocks the screen until the callback dismisses it.
     * Each outcome either draws the graphs, hands off to the unauthorized handler, or shows a
     * retry alert that calls this method again.
     */
    private void getHistoryChunk() {

        // Shown before the request starts; only the callback below dismisses it.
        progressDialog.show();
        String emailId = StaticValues.emailId;
        // Passes its fixed code and the context to UnAutherizedHandler.checkSession before the
        // request is sent.
        UnAutherizedHandler.checkSession(1025, context);

        ServiceManager.ServiceCallBacks mServiceCallBacks = new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse result, int request) {

                // Dismissed before any branch, so the dialog never stays up whether the result is
                // drawn, fails or needs a retry.
                progressDialog.dismiss();
                // A false status or a null body is treated as a connectivity failure in the outer
                // else branch.
                if (result.status && result.response != null) {
                    String responseMSG;
                    if (result.getStatusCode() == 200) {
                        // Gson maps the response body onto TrackHistory using this captured type.
                        Type resultObject = new TypeToken<TrackHistory>() {
                        }.getType();
                        // The body is parsed into a fresh TrackHistory; this object, not the
                        // stored clone, is what setupGraph draws from below.
                        TrackHistory trackHistory = new Gson().fromJson(result.response, resultObject);
                        try {
                            // The clone is kept in StaticValues so a later visit to this screen
                            // can call setupGraph without another request.
                            StaticValues.trackHistory = (TrackHistory) trackHistory.clone();

                            if (trackHistory.getSessionsHistory() != null && trackHistory.getSessionsHistory().size() > 0) {
                                // The last session in the list is treated as the newest image, and
                                // its id becomes the cursor sent with the next request. An empty
                                // or null list leaves the previous id in place.
                                SessionHistory sessionHistory = trackHistory.getSessionsHistory().get(StaticValues.trackHistory.getSessionsHistory().size() - 1); //Last Image
                                if (sessionHistory != null) {
                                    StaticValues.lastImageIdForTrackHistory = sessionHistory.getImageID();
                                }
                            }

                        } catch (CloneNotSupportedException e) {
                            // If cloning fails, the cache and cursor stay as they were, but the
                            // graph is still drawn from the parsed object below.
                            e.printStackTrace();
                        }

                        // Clearing the flag makes init reuse the cache on the next visit instead
                        // of fetching again.
                        StaticValues.updateTrackHistoryData = false;
                        setupGraph(trackHistory);

                    } else if (result.getStatusCode() == 401) {
                        // A 401 goes to the shared unauthorized handler, and no retry alert is
                        // shown in this case.
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {

                        // Defaults apply when the body is not JSON or lacks a key: an empty
                        // message, which onHistoryLoadFailed replaces with a generic one, and
                        // retry true. Message is read first, so a body with Message but no
                        // RetryService keeps that message and leaves retry true.
                        boolean retry = true;
                        responseMSG = "";
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result.response);
                            responseMSG = jsonObject.getString("Message");
                            retry = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The message and the retry flag are both handed to the shared failure
                        // handler.
                        onHistoryLoadFailed(responseMSG, retry);
                    }
                } else {
                    // Any transport failure shows the connectivity message with a retry option.
                    onHistoryLoadFailed(context.getResources().getString(R.string.please_check_your_internet_connection), true);
                }

            }
        };


        // A new ServiceManager is built on each call, so each request gets its own callback
        // instance.
        ServiceManager wsCallEngine = new ServiceManager(mServiceCallBacks);
        wsCallEngine.getTrackHistoryChunk(emailId, StaticValues.lastImageIdForTrackHistory, -1, ServiceManager.GET_TRACK_HISTORY_CHUNK);
    }

    /**
     * Shows an alert whose retry button reruns getHistoryChunk. Empty messages and the literal
     * text null are replaced with the something went wrong text followed by try again.
     */
    private void onHistoryLoadFailed(String errMsg, boolean isRetry) {
        if (errMsg.equalsIgnoreCase("") || errMsg.equalsIgnoreCase("null") || errMsg.isEmpty()) {
            errMsg = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }

        DialogInterface.OnClickListener onRetryClick = (dialog, which) -> {
            // Retries reuse the current StaticValues.lastImageIdForTrackHistory, which only a
            // successful response updates.
            getHistoryChunk();
        };
        DialogUtils.showAlert(context, errMsg, context.getResources().getString(R.string.retry), onRetryClick);
    }

    /**
     * Fills a per-concern chart. If the chart already has data, the first set's values are swapped
     * in and the set, the data and the chart are told to recompute, keeping the existing styling.
     * Otherwise a teal set is built and attached. In both cases setupGraphData animates the chart
     * afterwards.
     */
    private void setData(LineChart chartToPlotData, ArrayList<Entry> yVals) {

        LineDataSet set1;

        // The reuse path applies when setupGraph runs again on the same chart, so a second pass
        // replaces the values in the existing line instead of adding another.
        if (chartToPlotData.getData() != null && chartToPlotData.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chartToPlotData.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            set1.notifyDataSetChanged();
            chartToPlotData.getData().notifyDataChanged();
            chartToPlotData.notifyDataSetChanged();
        } else {
            // Empty label, because the per-concern charts hide their legend (text size 0 here,
            // form NONE in setupGraphData).
            set1 = new LineDataSet(yVals, "");
            set1.setDrawIcons(false);
            set1.setColor(Color.parseColor("#39a697"));
            set1.setCircleColor(Color.parseColor("#39a697"));
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set1.setDrawFilled(false);    //True  to fill the chart.
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);
            Legend limitLegend = chartToPlotData.getLegend();
            limitLegend.setTextSize(0);
            chartToPlotData.setPinchZoom(false);
            chartToPlotData.setData(data);

            // Applies Bezier mode to every attached set, which here is only the one created above.
            for (ILineDataSet iSet : chartToPlotData.getData().getDataSets()) {
                LineDataSet set = (LineDataSet) iSet;
                set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            }
        }
    }

    /**
     * Picks the legend row for strLegend, defaulting to the acne row for any label other than
     * Dryness or Inflammation, and installs a toggle on it. Each click flips the row between full
     * and half opacity and shows or hides the first data set in chart_overal whose color equals
     * selectedColor.
     */
    private void setLegendListeners(String strLegend, int selectedColor) {

        LinearLayout llayout_Legend = llayout_AcneLegend;
        if (strLegend == "Dryness") {
            llayout_Legend = llayout_DrynessLegend;
        } else if (strLegend == "Inflammation") {
            llayout_Legend = llayout_InflamationLegend;
        }

        llayout_Legend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = false;
                // Alpha is the only state kept: any value other than 1 means the set is hidden, so
                // this click turns it back on. Example: a first click sees alpha 1, leaves on
                // false, dims the row to 0.5 and hides the line.
                if (v.getAlpha() != 1) {
                    on = true;
                }
                if (on) {
                    v.setAlpha(1f);
                } else {
                    v.setAlpha(0.5f);
                }
                // chart_overal must hold data by the time of a click; this listener is installed
                // only while that data is built in the combined-chart path.
                for (ILineDataSet set : chart_overal.getData().getDataSets()) {
                    if (set.getColor() == selectedColor) {
                        set.setVisible(on);
                        set.setHighlightEnabled(on);
                        // Clearing highlights removes any marker left on a line that has just been
                        // hidden.
                        chart_overal.highlightValues(null);
                        chart_overal.invalidate();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Draws the screen from a track history, which supplies only the two photos and the latest
     * session name; all chart points come from StaticValues.loginResponse. A null argument is
     * replaced with an empty TrackHistory so the image loads and the name check still run.
     */
    private void setupGraph(TrackHistory trackHistory_cloned) {
        if (trackHistory_cloned == null)
            trackHistory_cloned = new TrackHistory();

        // Glide loads asynchronously with the shared request options, showing the placeholder
        // while loading and the error icon if the load fails.
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(trackHistory_cloned.getBaselineSessionImageURl()).into(firstTimeImage);
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(trackHistory_cloned.getLatestSessionImageURl()).into(todayImage);
        // Keeps the layout's default text when the name is missing or empty.
        if (trackHistory_cloned.getLatestSessionDisplayName() != null && !trackHistory_cloned.getLatestSessionDisplayName().equalsIgnoreCase("")) {
            todayImageText.setText(trackHistory_cloned.getLatestSessionDisplayName());
        }

        // Session timestamps are parsed with this millisecond pattern. The other three formats
        // produce the month-day text stored on each point, a weekday name, and the
        // month/day/two-digit-year labels of the combined chart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd");
        SimpleDateFormat dateformatMonth = new SimpleDateFormat("MM/dd/yy");

        // Separate-charts path: one point list per concern and period, all built from the login
        // response.
        if (!singleChartRepresentation) {
            ArrayList<Entry> yVals1_week = new ArrayList<>();
            ArrayList<Entry> yVals1_month = new ArrayList<>();

            ArrayList<Entry> yVals2_week = new ArrayList<>();
            ArrayList<Entry> yVals2_month = new ArrayList<>();

            ArrayList<Entry> yVals3_week = new ArrayList<>();
            ArrayList<Entry> yVals3_month = new ArrayList<>();

            // These start empty, so the loops below do nothing when the login response lacks the
            // lists.
            List<SessionHistory> totalTrackHistory_month = new ArrayList<>();
            List<SessionHistory> totalTrackHistory_last7days = new ArrayList<>();

            // Both lists must be present to use either; if one is null, both stay empty and every
            // chart falls into its no-data branch.
            if (StaticValues.loginResponse.getLast7ConsultationsInfo() != null && StaticValues.loginResponse.getMonthlyConsultationsInfo() != null) {
                totalTrackHistory_month = StaticValues.loginResponse.getMonthlyConsultationsInfo();
                totalTrackHistory_last7days = StaticValues.loginResponse.getLast7ConsultationsInfo();
            }

            // Monthly points use the session's week number as x, which setupGraphData maps to WEEK
            // labels between 1 and 5.
            for (SessionHistory obj : totalTrackHistory_month) {

                // Converting date string to date format
                Date date = null;
                try {
                    date = sdf.parse(obj.getDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // dayString is bundled into each Entry's data array alongside the marker drawable
                // and the original image.
                String dayString = dayFormat.format(date);
                String weekDay = dateFormat.format(date);

                // The y value is the raw severity, not scaled; each chart's own y maximum (10, 5
                // or 3 below) sets its range.
                yVals1_month.add(new Entry(obj.getWeekNumber(), obj.getAcne().getSeverity(), getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));
                yVals2_month.add(new Entry(obj.getWeekNumber(), obj.getDryness().getSeverity(), getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));
                yVals3_month.add(new Entry(obj.getWeekNumber(), obj.getAcneInflamation().getSeverity(), getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));
            }

            // Weekly points use the weekday number as x; the weekly axis maps 0 to MON through 6
            // to SUN.
            for (SessionHistory obj : totalTrackHistory_last7days) {

                // Converting date string to date format
                Date date = null;
                try {
                    date = sdf.parse(obj.getDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String dayString = dayFormat.format(date);
                String weekDay = dateFormat.format(date);

                // Week entries carry the same payload as month entries and differ only in their x
                // value.
                yVals1_week.add(new Entry(obj.getWeekDayNumber(), obj.getAcne().getSeverity(), getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));
                yVals2_week.add(new Entry(obj.getWeekDayNumber(), obj.getDryness().getSeverity(), getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));
                yVals3_week.add(new Entry(obj.getWeekDayNumber(), obj.getAcneInflamation().getSeverity(), getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));
            }


            // create a dataset and give it a type
            if (yVals1_week.size() > 1) {
                // A line is drawn only with at least two points, so one or zero sessions show the
                // empty placeholder instead. Acne charts use a y maximum of 10.
                setupGraphData(ChartType.ACNE, false, chartAcneWeek, yVals1_week, true, true, 10f, yVals1_week.size(), new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.i("Entry selected", e.toString());

                        Log.i("LOW HIGH", "low: " + chartAcneWeek.getLowestVisibleX() + ", high: " + chartAcneWeek.getHighestVisibleX());
                        Log.i("MIN MAX", "xMin: " + chartAcneWeek.getXChartMin() + ", xMax: " + chartAcneWeek.getXChartMax() + ", yMin: " + chartAcneWeek.getYChartMin() + ", yMax: " + chartAcneWeek.getYChartMax());

                        chartAcneWeek.invalidate();
                    }

                    @Override
                    public void onNothingSelected() {
                        Log.i("Nothing selected", "Nothing selected.");
                    }
                });
            } else {
                // Both the chart and its container are hidden, so only the placeholder takes up
                // space.
                String noDataText = context.getResources().getString(R.string.no_data_available);
                chartAcneWeek.setNoDataText(noDataText);
                emptyProgressLLAcne_week.setVisibility(View.VISIBLE);
                chartAcneWeek.setVisibility(View.GONE);
                chartAcneWeekRL.setVisibility(View.GONE);
            }


            if (yVals1_month.size() > 1) {
                setupGraphData(ChartType.ACNE, true, chartAcneMonth, yVals1_month, true, true, 10f, yVals1_month.size(), new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.i("Entry selected", e.toString());

                        Log.i("LOW HIGH", "low: " + chartAcneMonth.getLowestVisibleX() + ", high: " + chartAcneMonth.getHighestVisibleX());
                        Log.i("MIN MAX", "xMin: " + chartAcneMonth.getXChartMin() + ", xMax: " + chartAcneMonth.getXChartMax() + ", yMin: " + chartAcneMonth.getYChartMin() + ", yMax: " + chartAcneMonth.getYChartMax());

                        chartAcneMonth.invalidate();
                    }

                    @Override
                    public void onNothingSelected() {
                        Log.i("Nothing selected", "Nothing selected.");
                    }
                });
            } else {
                // Month charts use the month-specific no-data text.
                String noDataText = context.getResources().getString(R.string.no_data_available_month);
                chartAcneMonth.setNoDataText(noDataText);
                emptyProgressLLAcne_month.setVisibility(View.VISIBLE);
                chartAcneMonth.setVisibility(View.GONE);
                chartAcneMonthRL.setVisibility(View.GONE);
            }

            if (yVals2_week.size() > 1) {
                // Dryness charts use a y maximum of 5.
                setupGraphData(ChartType.DRYNESS, false, chartDrynessWeek, yVals2_week, true, true, 5f, yVals2_week.size(), new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.i("Entry selected", e.toString());

                        Log.i("LOW HIGH", "low: " + chartDrynessWeek.getLowestVisibleX() + ", high: " + chartDrynessWeek.getHighestVisibleX());
                        Log.i("MIN MAX", "xMin: " + chartDrynessWeek.getXChartMin() + ", xMax: " + chartDrynessWeek.getXChartMax() + ", yMin: " + chartDrynessWeek.getYChartMin() + ", yMax: " + chartDrynessWeek.getYChartMax());

                        chartDrynessWeek.invalidate();
                    }

                    @Override
                    public void onNothingSelected() {
                        Log.i("Nothing selected", "Nothing selected.");
                    }
                });
            } else {
                String noDataText = context.getResources().getString(R.string.no_data_available);
                chartDrynessWeek.setNoDataText(noDataText);
                emptyProgressLLDryness_week.setVisibility(View.VISIBLE);
                chartDrynessWeek.setVisibility(View.GONE);
                chartDrynessWeekRL.setVisibility(View.GONE);
            }

            if (yVals2_month.size() > 1) {
                setupGraphData(ChartType.DRYNESS, true, chartDrynessMonth, yVals2_month, true, true, 5f, yVals2_month.size(), new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.i("Entry selected", e.toString());

                        Log.i("LOW HIGH", "low: " + chartDrynessMonth.getLowestVisibleX() + ", high: " + chartDrynessMonth.getHighestVisibleX());
                        Log.i("MIN MAX", "xMin: " + chartDrynessMonth.getXChartMin() + ", xMax: " + chartDrynessMonth.getXChartMax() + ", yMin: " + chartDrynessMonth.getYChartMin() + ", yMax: " + chartDrynessMonth.getYChartMax());

                        chartDrynessMonth.invalidate();
                    }

                    @Override
                    public void onNothingSelected() {
                        Log.i("Nothing selected", "Nothing selected.");
                    }
                });
            } else {
                String noDataText = context.getResources().getString(R.string.no_data_available_month);
                chartDrynessMonth.setNoDataText(noDataText);
                emptyProgressLLDryness_month.setVisibility(View.VISIBLE);
                chartDrynessMonth.setVisibility(View.GONE);
                chartDrynessMonthRL.setVisibility(View.GONE);
            }

            if (yVals3_week.size() > 1) {
                // Inflammation charts use a y maximum of 3.
                setupGraphData(ChartType.INFLAMMATION, false, inflammationChartWeek, yVals3_week, true, true, 3f, yVals3_week.size(), new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.i("Entry selected", e.toString());

                        Log.i("LOW HIGH", "low: " + inflammationChartWeek.getLowestVisibleX() + ", high: " + inflammationChartWeek.getHighestVisibleX());
                        Log.i("MIN MAX", "xMin: " + inflammationChartWeek.getXChartMin() + ", xMax: " + inflammationChartWeek.getXChartMax() + ", yMin: " + inflammationChartWeek.getYChartMin() + ", yMax: " + inflammationChartWeek.getYChartMax());

                        inflammationChartWeek.invalidate();
                    }

                    @Override
                    public void onNothingSelected() {
                        Log.i("Nothing selected", "Nothing selected.");
                    }
                });
            } else {
                String noDataText = context.getResources().getString(R.string.no_data_available);
                inflammationChartWeek.setNoDataText(noDataText);
                emptyProgressLLInflammation_week.setVisibility(View.VISIBLE);
                inflammationChartWeek.setVisibility(View.GONE);
                inflammationChartWeekRL.setVisibility(View.GONE);
            }

            if (yVals3_month.size() > 1) {
                setupGraphData(ChartType.INFLAMMATION, true, inflammationChartMonth, yVals3_month, true, true, 3f, yVals1_month.size(), new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.i("Entry selected", e.toString());

                        Log.i("LOW HIGH", "low: " + inflammationChartMonth.getLowestVisibleX() + ", high: " + inflammationChartMonth.getHighestVisibleX());
                        Log.i("MIN MAX", "xMin: " + inflammationChartMonth.getXChartMin() + ", xMax: " + inflammationChartMonth.getXChartMax() + ", yMin: " + inflammationChartMonth.getYChartMin() + ", yMax: " + inflammationChartMonth.getYChartMax());

                        inflammationChartMonth.invalidate();
                    }

                    @Override
                    public void onNothingSelected() {
                        Log.i("Nothing selected", "Nothing selected.");
                    }
                });
            } else {
                String noDataText = context.getResources().getString(R.string.no_data_available_month);
                inflammationChartMonth.setNoDataText(noDataText);
                emptyProgressLLInflammation_month.setVisibility(View.VISIBLE);
                inflammationChartMonth.setVisibility(View.GONE);
                inflammationChartMonthRL.setVisibility(View.GONE);
            }
        } else {

            // Combined-chart path: one list of all sessions, drawn as three lines that share x
            // positions and date labels.
            List<SessionHistory> totalConsultationInfo = new ArrayList<SessionHistory>();

            // A null list leaves this empty list in place, so no labels are built and no chart is
            // drawn.
            if (StaticValues.loginResponse.getTotalConsultationsInfo() != null) {
                totalConsultationInfo = StaticValues.loginResponse.getTotalConsultationsInfo();
            }

            ArrayList<Entry> acneSessionHistoryDataSet = new ArrayList<>();
            ArrayList<Entry> drynessSessionHistoryDataSet = new ArrayList<>();
            ArrayList<Entry> inflammationSessionHistoryDataSet = new ArrayList<>();

            final ArrayList<String> labels = new ArrayList<String>();
            int padPre = 0; //EXTRA EMPTY ENTRIES FOR MAKING GRAPH SYMMETRICAL FROM START
            int padPost = 0; //EXTRA EMPTY ENTRIES ADDED AT THE END OF GRAPH FOR VISLBILITY
            if (totalConsultationInfo != null) {

                int hist_id = 0;
                int sessionCounts = totalConsultationInfo.size();
                // Padding applies only with at least two sessions and fewer than maxChartRange, so
                // a short history is centred. Example with maxChartRange 7 and 4 sessions: 3 slots
                // remain, so padPre is 1 and padPost is 2. That gives labels blank, four dates,
                // blank, blank, with points at x 1 to 4.
                if (sessionCounts < maxChartRange && sessionCounts > 1) {
                    int remainingXEntries = maxChartRange - sessionCounts;
                    if (remainingXEntries <= 1) {
                        //PUSHING VALUES TO REMAINING ONLY
                        padPre = 0;
                        // With exactly one slot left, for example 6 sessions of 7, the slot goes
                        // after the data so the first session stays at x 0.
                        padPost = 1;
                    } else {
                        //Splitting the missing entries between start and end
                        padPre = remainingXEntries / 2;
                        padPost = remainingXEntries - padPre;
                    }
                }

                for (int i = 0; i < padPre; i++) {
                    //INSERTING EMPTY PLACE HOLDER ENTRIES AT START
                    labels.add("");
                }
                // Sessions are plotted in list order; the code does not sort them by date.
                for (SessionHistory obj : totalConsultationInfo) {

                    // Converting date string to date format
                    Date date = null;
                    try {
                        date = sdf.parse(obj.getDateTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String dayString = dayFormat.format(date);
                    String weekDay = dateFormat.format(date);
                    // One label per session in list order, so each label's index equals that
                    // session's x position.
                    labels.add(dateformatMonth.format(date));

                    //Scaling the severity to a range of 10
                    double acneSeverity = obj.getAcne().getSeverity();
                    // Scales severity to 0 to 10 against the concern's maximum and rounds to the
                    // nearest whole step. Example: severity 2 of maximum 3 gives about 6.67, which
                    // rounds to 7.
                    acneSeverity = Math.round(acneSeverity * (10D / obj.getAcne().getMaximumSeverity()));

                    // Offset by padPre so each point lines up with its label after the leading
                    // blanks.
                    int x_index = hist_id + padPre;
                    // The rounded long is narrowed to int before it becomes the float y.
                    acneSessionHistoryDataSet.add(new Entry(x_index, (int) acneSeverity, getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));

                    double drynessSeverity = obj.getDryness().getSeverity();
                    drynessSeverity = Math.round(drynessSeverity * (10D / obj.getDryness().getMaximumSeverity()));
                    drynessSessionHistoryDataSet.add(new Entry(x_index, (int) drynessSeverity, getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));

                    double inflammationSeverity = obj.getAcneInflamation().getSeverity();
                    inflammationSeverity = Math.round(inflammationSeverity * (10D / obj.getAcneInflamation().getMaximumSeverity()));
                    inflammationSessionHistoryDataSet.add(new Entry(x_index, (int) inflammationSeverity, getResources().getDrawable(R.drawable.star), new Object[]{getResources().getDrawable(R.drawable.radar_marker), dayString, obj.getOriginalImage()}));

                    // hist_id counts sessions, so x runs padPre, padPre + 1, and so on.
                    hist_id++;
                }

                int arrSize = acneSessionHistoryDataSet.size();
                // The loop runs padPost times; starting at arrSize only shifts the counter.
                for (int i = arrSize; i < arrSize + padPost; i++) {
                    //INSERTING EMPTY PLACE HOLDER ENTRIES AT END
                    labels.add("");
                }

            }

            // create a dataset and give it a type
            if (labels.size() > 1) {
                // Reached only with more than one label, which without padding means at least two
                // sessions. Each concern gets its own color, which setLegendListeners relies on to
                // find its line.
                LineDataSet set1, set2, set3;
                ArrayList<ILineDataSet> dataSets = new ArrayList<>();

                // A factor of 1 keeps the values already scaled to 0 to 10 above.
                set1 = CreateDataSet(acneSessionHistoryDataSet, 1, "Acne", "#39A697");
                set2 = CreateDataSet(drynessSessionHistoryDataSet, 1, "Dryness", "#F7B626");
                set3 = CreateDataSet(inflammationSessionHistoryDataSet, 1, "Inflammation", "#EC656F");

                dataSets.add(set1);
                dataSets.add(set2);
                dataSets.add(set3);

                // The y maximum of 10 matches the scaling above.
                setupOverallGraphData(ChartType.OVERALL, chart_overal, dataSets, labels, true, true, 10f, acneSessionHistoryDataSet.size(), new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        Log.i("Entry selected", e.toString());

                        chart_overal.invalidate();
                    }

                    @Override
                    public void onNothingSelected() {
                        Log.i("Nothing selected", "Nothing selected.");
                    }
                });
            }
        }
    }


    /**
     * setupGraphData compares these constants directly: ACNE, DRYNESS and any other value choose
     * different y-axis minima and label counts. OVERALL is passed only to setupOverallGraphData.
     */
    enum ChartType {
        ACNE(0),
        DRYNESS(1),
        INFLAMMATION(2),
        OVERALL(3);

        ChartType(int value) {
        }
    }

    /**
     * Styles one per-concern chart and loads its points through setData. weeklyMonthly true
     * selects the monthly layout (WEEK 1 to WEEK 5 on x from 1 to 5); false selects the weekly one
     * (MON to SUN on x from 0 to 6). type chooses the y label count, and yHigh caps the y axis.
     */
    private void setupGraphData(ChartType type, boolean weeklyMonthly, LineChart graph, ArrayList<Entry> dataEntry, boolean touchEnable, boolean dragEnable, float yHigh, float xVisible, OnChartValueSelectedListener selectedListener) {

        graph.setBackgroundColor(Color.WHITE);
        graph.getDescription().setEnabled(false);

        graph.setTouchEnabled(touchEnable);
        graph.setOnChartValueSelectedListener(selectedListener);
        graph.setDrawGridBackground(false);

        String noDataText = context.getResources().getString(R.string.no_data_available);

        // The final no-data text depends only on the period; the value assigned just above is
        // overwritten here.
        if (weeklyMonthly == false) {
            noDataText = context.getResources().getString(R.string.no_data_available);
        } else {
            noDataText = context.getResources().getString(R.string.no_data_available_month);
        }
        graph.setNoDataText(noDataText);
        // create markerView and set chartView
        MarkerView mv = new MyMarkerView(context, R.layout.custom_marker_image_view);
        // Links the marker to this chart before it is attached as the chart's marker.
        mv.setChartView(graph);
        graph.setMarker(mv);

        graph.setDragEnabled(dragEnable);
        // Scaling is off so the fixed axis ranges below stay in place; dragging follows the
        // caller's flag.
        graph.setScaleEnabled(false);
        graph.setPinchZoom(false);

        XAxis xAxis = graph.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(9);

        if (weeklyMonthly) {
            // Monthly x runs 1 to 5. The formatter indexes views by the truncated value, so 1
            // reads WEEK 1 and 5 reads WEEK 5, and the blank entries fill indices 0 and 6.
            xAxis.setAxisMaximum(5f);
            xAxis.setLabelCount(4);
            xAxis.setAxisMinimum(1f);
            final String[] views = new String[]{"", "WEEK 1", "WEEK 2", "WEEK 3", "WEEK 4", "WEEK 5", ""};
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The cast truncates, so a fractional tick such as 2.5 shows WEEK 2.
                    return views[(int) value];
                }
            });
        } else {
            // Weekly x runs 0 to 6, one slot per day, so views[0] is MON and views[6] is SUN.
            xAxis.setAxisMaximum(6f);
            xAxis.setLabelCount(6);
            xAxis.setAxisMinimum(0f);

            final String[] views = new String[]{"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return views[(int) value];
                }
            });
        }

        // Only the left y axis is shown.
        YAxis leftAxis = graph.getAxisLeft();
        YAxis rightAxis = graph.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.setAxisMaximum(yHigh);
        // The minimum of 1 applies to dryness and inflammation; acne overrides it to 0 below.
        leftAxis.setAxisMinimum(1f);
        if (type == ChartType.ACNE) {
            //ACNE
            leftAxis.setAxisMinimum(0);
            leftAxis.setLabelCount(5);
        } else if (type == ChartType.DRYNESS) {
            //DRYNESS
            leftAxis.setLabelCount(4);
        } else {
            //INFLAMMATION
            leftAxis.setLabelCount(2);
        }

        leftAxis.setInverted(false);

        LimitLine lLine = new LimitLine(0f, "");
        lLine.setLineWidth(1f);
        lLine.enableDashedLine(5f, 5f, 0f);
        lLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        lLine.setTextSize(10f);
        lLine.setTypeface(mediumTypeface);

        LimitLine llXAxis = new LimitLine(4f, "");
        llXAxis.setLineWidth(1f);
        llXAxis.enableDashedLine(5f, 5f, 0f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        llXAxis.setTextSize(10f);
        llXAxis.setTypeface(mediumTypeface);

        leftAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawLimitLinesBehindData(true);

        // Points are loaded after the axes are configured, and the chart then animates its x sweep
        // over 1500 ms.
        setData(graph, dataEntry);
        graph.animateX(1500);
        // Hides the legend swatch for the single line.
        graph.getLegend().setForm(Legend.LegendForm.NONE);
    }

    /**
     * Styles chart_overal for the three prebuilt sets and the padded date labels. xStart, derived
     * from maxChartRange and the label count, sets the x label count, the y label count and the
     * number of x units visible at once, so longer histories scroll horizontally.
     */
    private void setupOverallGraphData(ChartType type, LineChart graph, ArrayList<ILineDataSet> dataEntry, ArrayList<String> labels, boolean touchEnable, boolean dragEnable, float yHigh, float xVisible, OnChartValueSelectedListener selectedListener) {

        graph.setBackgroundColor(Color.WHITE);
        graph.getDescription().setEnabled(false);

        graph.setTouchEnabled(touchEnable);
        graph.setOnChartValueSelectedListener(selectedListener);
        graph.setDrawGridBackground(false);

        String noDataText = context.getResources().getString(R.string.no_data_available);

        graph.setNoDataText(noDataText);
        // create markerView and set chartView
        MarkerView mv = new MyMarkerView(context, R.layout.custom_marker_image_view);
        mv.setChartView(graph);
        graph.setMarker(mv);

        graph.setDragEnabled(dragEnable);
        // A friction of 0.9 lets a fling keep moving briefly after the drag ends.
        graph.setDragDecelerationFrictionCoef(0.9f);
        graph.setScaleEnabled(false);
        graph.setPinchZoom(false);

        // One less than maxChartRange, with 1 as the floor; for example, 7 gives 6.
        int xStart = maxChartRange - 1 > 0 ? maxChartRange - 1 : 1;

        XAxis xAxis = graph.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(9);

        // A label count at or below xStart shrinks it: more than two labels use one less than the
        // count, so 4 labels give 3, while two or fewer use the count itself.
        if (labels.size() <= xStart) {
            if (labels.size() > 2) {
                xStart = labels.size() - 1;
            } else {
                xStart = labels.size();
            }
        }
        // The label count is a hint to the axis; the formatter below supplies the text.
        xAxis.setLabelCount(xStart);

        xAxis.setAxisMinimum(0f);
        // The axis spans index 0 to the last label plus a quarter step, so the final point is not
        // drawn on the edge; 7 labels give 6.25.
        xAxis.setAxisMaximum(labels.size() - 1 + 0.25f);

        // Copy captured by the formatter below.
        final ArrayList<String> labelList = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            labelList.add(labels.get(i));
        }

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values past the last label, such as the 0.25 overhang, get an empty label; the
                // cast truncates, so 3.4 shows label 3.
                if (value < labelList.size())
                    return labelList.get((int) value);
                else
                    return "";
            }
        });

        YAxis leftAxis = graph.getAxisLeft();
        YAxis rightAxis = graph.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.setAxisMaximum(yHigh);
        leftAxis.setAxisMinimum(0f);
        // The y label count uses the same xStart as the x axis.
        leftAxis.setLabelCount(xStart);
        leftAxis.setInverted(false);

        LimitLine lLine = new LimitLine(0f, "");
        lLine.setLineWidth(1f);
        lLine.enableDashedLine(5f, 5f, 0f);
        lLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        lLine.setTextSize(10f);
        lLine.setTypeface(mediumTypeface);

        LimitLine llXAxis = new LimitLine(4f, "");
        llXAxis.setLineWidth(1f);
        llXAxis.enableDashedLine(5f, 5f, 0f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        llXAxis.setTextSize(10f);
        llXAxis.setTypeface(mediumTypeface);

        leftAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawLimitLinesBehindData(true);

        LineData data = new LineData(dataEntry);
        graph.setPinchZoom(false);
        // setData attaches the three sets built by CreateDataSet, whose legend listeners already
        // point at this chart.
        graph.setData(data);

        Legend legends = graph.getLegend();
        // The built-in legend is off; the layout's own legend rows, wired by setLegendListeners,
        // take its place.
        legends.setEnabled(false);

        for (ILineDataSet iSet : graph.getData().getDataSets()) {
            LineDataSet set = (LineDataSet) iSet;
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }

        // Caps the visible x span at xStart units, so with more sessions than that the user drags
        // to see the rest.
        graph.setVisibleXRangeMaximum(xStart);
        graph.setScrollX(xStart);
        // Adds 20 at the top and 5 at the right and bottom around the plot area.
        graph.setExtraOffsets(0, 20, 5, 5);

        graph.animateX(1500);
    }

    /**
     * Entry point from onCreate. Without an analysis result and a login response it goes to the
     * splash screen, since setupGraph reads loginResponse. Otherwise it records analytics, builds
     * the dialog and image options, and binds views and listeners. Only then does it load fonts
     * and trigger the graphs, because setupGraph needs the chart views, legend rows and
     * mediumTypeface already set.
     */
    void init() {
        // context must be set before moveToSplashScreen, which builds its Intent from it.
        context = ProgressActivity.this;
        if (StaticValues.analysisResult == null || StaticValues.loginResponse == null) {
            moveToSplashScreen();
        } else {
            StaticValues.currentScreenCode = ScreenCodes.progress;
            // Logs the previous screen's analytic and then a hit for this screen, after the
            // current code has been switched.
            AnalyticsUtils.addAnalytic(ProgressActivity.this, AnalyticsUtils.previousScreenCode, "");
            AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");

            emptyProgressLLAcne_week = findViewById(R.id.empty_progress_ll_acne_week);
            emptyProgressLLAcne_month = findViewById(R.id.empty_progress_ll_acne_month);

            emptyProgressLLDryness_week = findViewById(R.id.empty_progress_ll_dryness_week);
            emptyProgressLLDryness_month = findViewById(R.id.empty_progress_ll_dryness_month);

            emptyProgressLLInflammation_week = findViewById(R.id.empty_progress_ll_inflammation_week);
            emptyProgressLLInflammation_month = findViewById(R.id.empty_progress_ll_inflammation_month);

            progressDialog = new ProgressDialog(context);
            // Not cancelable, so the user cannot dismiss it while the request is in flight; only
            // the callback does.
            progressDialog.setCancelable(false);

            Typeface indigoTypeface = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan indigoTypefaceSpan = new CustomTFSpan(indigoTypeface);
            SpannableString spannablePhoneEmailLbl = new SpannableString(getResources().getString(R.string.app_name));
            spannablePhoneEmailLbl.setSpan(indigoTypefaceSpan, 0, spannablePhoneEmailLbl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannablePhoneEmailLbl.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, spannablePhoneEmailLbl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // This plain title is replaced at once by the styled one on the next line.
            progressDialog.setTitle(context.getResources().getString(R.string.app_name));
            progressDialog.setTitle(spannablePhoneEmailLbl);
            String progressMsg = context.getResources().getString(R.string.loading_history);
            progressDialog.setMessage(progressMsg);

            // Glide options: a 30 s timeout, a person icon while loading, a cloud-off icon on
            // failure, and the memory cache left enabled.
            requestOptions = new RequestOptions()
                    .timeout(30000)
                    .placeholder(R.drawable.ic_baseline_person_24)
                    .error(R.drawable.ic_baseline_cloud_off_24)
                    .skipMemoryCache(false);

            firstTimeImage = findViewById(R.id.first_time_image);
            todayImage = findViewById(R.id.today_session_img);
            todayImageText = findViewById(R.id.today_txt);
            seePhotosRL = findViewById(R.id.see_photos_container_rl);
            seePhotosRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the photos screen; this screen stays on the back stack.
                    Intent intent = new Intent(context, PhotosActivity.class);
                    startActivity(intent);
                }
            });

            backImg = findViewById(R.id.back_icon_btn);
            // Back closes the screen after recording the profile screen as current for analytics;
            // the GC calls only request a collection.
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StaticValues.currentScreenCode = ScreenCodes.profile;
                    AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
                    AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");
                    finish();
                    System.gc();
                    Runtime r = Runtime.getRuntime();
                    r.gc();
                }
            });


            //for dynamic viewFlipper
            concernTabLayout = findViewById(R.id.concern_tab_layout);
            acneTabLayout = findViewById(R.id.acne_tab_layout);
            drynessTabLayout = findViewById(R.id.dryness_tab_layout);
            inflammationTabLayout = findViewById(R.id.inflammation_tab_layout);
            concernViewPager = findViewById(R.id.concern_view_flipper);
            acneViewPager = findViewById(R.id.acne_view_flipper);
            drynessViewPager = findViewById(R.id.dryness_view_flipper);
            inflammationViewPager = findViewById(R.id.inflammation_view_flipper);

            concernDotRecyclerView = findViewById(R.id.concern_dot_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            concernDotRecyclerView.setLayoutManager(layoutManager);
            // Three dots, one per concern page.
            concernDotAdapter = new AppIntroDotAdapter(context, 3);
            concernDotRecyclerView.setAdapter(concernDotAdapter);

            // Every flipper starts on its first child.
            drynessViewPager.setDisplayedChild(0);
            inflammationViewPager.setDisplayedChild(0);
            acneViewPager.setDisplayedChild(0);
            concernViewPager.setDisplayedChild(0);

            // One handler for the three concern labels: the clicked label turns dark grey and the
            // others the lighter grey. The concern flipper and dots move to 0 for severity, 1 for
            // dryness and 2 for any other view, which here is the inflammation label.
            View.OnClickListener onTabSelected = v -> {
                if (v.getId() == R.id.severity_tv) {
                    severityTV.setTextColor(context.getResources().getColor(R.color.dark_grey));
                    drynessTV.setTextColor(context.getResources().getColor(R.color.dark_grey_thirty));
                    inflammationTV.setTextColor(context.getResources().getColor(R.color.dark_grey_thirty));
                    concernViewPager.setDisplayedChild(0);
                    // The dots mirror the flipper, so the indicator matches the visible page.
                    concernDotAdapter.selectByPosition(0);
                } else if (v.getId() == R.id.dryness_tv) {
                    severityTV.setTextColor(context.getResources().getColor(R.color.dark_grey_thirty));
                    drynessTV.setTextColor(context.getResources().getColor(R.color.dark_grey));
                    inflammationTV.setTextColor(context.getResources().getColor(R.color.dark_grey_thirty));
                    concernViewPager.setDisplayedChild(1);
                    concernDotAdapter.selectByPosition(1);
                } else {
                    severityTV.setTextColor(context.getResources().getColor(R.color.dark_grey_thirty));
                    drynessTV.setTextColor(context.getResources().getColor(R.color.dark_grey_thirty));
                    inflammationTV.setTextColor(context.getResources().getColor(R.color.dark_grey));
                    concernViewPager.setDisplayedChild(2);
                    concernDotAdapter.selectByPosition(2);
                }
            };

            // The labels are bound after the lambda is defined but before any click can reach it,
            // so the fields it reads are set by then.
            severityTV = findViewById(R.id.severity_tv);
            drynessTV = findViewById(R.id.dryness_tv);
            inflammationTV = findViewById(R.id.inflammation_tv);
            severityTV.setOnClickListener(onTabSelected);
            drynessTV.setOnClickListener(onTabSelected);
            inflammationTV.setOnClickListener(onTabSelected);

            flipperImgNavigator = findViewById(R.id.move_flipper_img);

            charts_layout = findViewById(R.id.charts_layout);
            chart_overal_layout = findViewById(R.id.chart_overal_layout);
            chart_oveall_legends = findViewById(R.id.charts_linearLayout_Legends);
            llayout_AcneLegend = findViewById(R.id.llayout_AcneLegend);
            llayout_DrynessLegend = findViewById(R.id.llayout_DrynessLegend);
            llayout_InflamationLegend = findViewById(R.id.llayout_InflamationLegend);


            if (!singleChartRepresentation) {
                //Showing the Multiple Charts
                charts_layout.setVisibility(View.VISIBLE);
                chart_overal_layout.setVisibility(View.GONE);

                // Advances the concern page, wrapping from the last child back to 0; with three
                // pages, index 2 leads to 0. It selects the tab and then clicks the matching
                // label, so the text colors, flipper and dots all follow.
                flipperImgNavigator.setOnClickListener(v -> {
                    int currentIndex = concernViewPager.getDisplayedChild();
                    int nextIndex = currentIndex == concernViewPager.getChildCount() - 1 ? 0 : currentIndex + 1;

                    // getTabAt returns null for a position without a tab, so the tab layout needs
                    // as many tabs as the flipper has children.
                    concernTabLayout.getTabAt(nextIndex).select();

                    if (nextIndex == 0) {
                        severityTV.performClick();
                    } else if (nextIndex == 1) {
                        drynessTV.performClick();
                    } else {
                        inflammationTV.performClick();
                    }
                });
                // Tab selection drives the concern flipper and dots directly, without recoloring
                // the labels.
                concernTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        concernViewPager.setDisplayedChild(tab.getPosition());
                        concernDotAdapter.selectByPosition(tab.getPosition());
                        Log.d("TAG", "onTabSelected: concernViewPager selected" + tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Each concern's own tab layout switches its flipper to the child at the selected
                // tab's position.
                acneTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        acneViewPager.setDisplayedChild(tab.getPosition());
                        Log.d("TAG", "onTabSelected: acneViewPager selected" + tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                drynessTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        drynessViewPager.setDisplayedChild(tab.getPosition());
                        Log.d("TAG", "onTabSelected: drynessViewPager selected" + tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                inflammationTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        inflammationViewPager.setDisplayedChild(tab.getPosition());
                        Log.d("TAG", "onTabSelected: inflammationViewPager selected" + tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

            } else {
                //Showing the Single Chart having all the Values
                charts_layout.setVisibility(View.GONE);
                // Combined mode hides all six charts; their fields are still bound below, but
                // setupGraph leaves them untouched.
                chart_overal_layout.setVisibility(View.VISIBLE);
            }


            // The charts are bound before setupGraph runs at the end of init.
            chartAcneWeek = findViewById(R.id.chart_severity_week);
            chartAcneMonth = findViewById(R.id.chart_severity_month);

            chartDrynessWeek = findViewById(R.id.chart_dryness_week);
            chartDrynessMonth = findViewById(R.id.chart_dryness_month);

            inflammationChartWeek = findViewById(R.id.chart_inflammation_week);
            inflammationChartMonth = findViewById(R.id.chart_inflammation_month);

            chartAcneWeekRL = findViewById(R.id.chart_severity_week_rl);
            chartAcneMonthRL = findViewById(R.id.chart_severity_month_rl);

            chartDrynessWeekRL = findViewById(R.id.chart_dryness_week_rl);
            chartDrynessMonthRL = findViewById(R.id.chart_dryness_month_rl);

            inflammationChartWeekRL = findViewById(R.id.chart_inflammation_week_rl);
            inflammationChartMonthRL = findViewById(R.id.chart_inflammation_month_rl);

            chart_overal = findViewById(R.id.chart_overal);

            // Load fonts
            mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

            // A missing cache or a set refresh flag triggers a full reload from image id 0;
            // otherwise the cached clone is drawn at once, with no request.
            if (StaticValues.trackHistory == null || StaticValues.updateTrackHistoryData) {
                StaticValues.lastImageIdForTrackHistory = 0; //Load the history from the beginning
                getHistoryChunk();
            } else {
                setupGraph(StaticValues.trackHistory);
            }
        }
    }

    /**
     * Restarts at the splash screen with isBack set to true and closes this screen; the GC calls
     * only request a collection.
     */
    public void moveToSplashScreen() {

        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("isBack", true);
        startActivity(intent);
        finish();
        System.gc();
        Runtime r = Runtime.getRuntime();
        r.gc();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, whose findViewById calls look up views in it.
        setContentView(R.layout.activity_progress);

        init();
    }


}
