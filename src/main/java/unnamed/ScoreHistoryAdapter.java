/*
 * Renders score history entries (RankVO) as one bordered card. Each row's background and divider
 * depend on its position, and the first row also shows a header block. A month label appears only
 * where the year-month prefix of createTime differs from the row above. formatScore shows points
 * signed and cut to one decimal, drawn in a font loaded from assets and coloured by sign. getCount
 * stores the list size in count, and getView relies on that stored value to find the first and
 * last rows.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.RankVO;
import com.galravo.enjoystudy.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ScoreHistoryAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<RankVO> ranks;
    /**
     * Flags drawn to the right of the detail text for authenticated entries; their bounds are set
     * once in the constructor because setCompoundDrawables uses the drawable's existing bounds.
     */
    Drawable studentFlag;
    Drawable teacherFlag;
    private int count;
    private final Typeface typeface;

    public ScoreHistoryAdapter(Activity context, ArrayList<RankVO> mlist) {
        activity = context;
        ranks = mlist;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
        studentFlag = activity.getResources().getDrawable(R.drawable.icon_student_identify_flag);
        teacherFlag = activity.getResources().getDrawable(R.drawable.icon_teacher_privilege_flag);
        studentFlag.setBounds(0, 0, studentFlag.getMinimumWidth(),
                studentFlag.getMinimumHeight());
        teacherFlag.setBounds(0, 0, teacherFlag.getMinimumWidth(),
                teacherFlag.getMinimumHeight());
    }

    @Override
    public int getCount() {
        // Cached so getView can recognise the last row; it is only as current as the most recent
        // getCount call.
        count = ranks.size();
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.me_socre_history_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Picks the card segment by position: with count 3, rows 0, 1 and 2 get on, in and under,
        // and a lone row gets border_dd. Only the bottom of the card (the lone or last row) hides
        // the divider and shows the bottom spacer.
        if (position == 0 && count == 1) {
            holder.mainBg.setBackgroundResource(R.drawable.border_dd);
            holder.bottomInvisible.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
        } else if (position == 0 && count > 1) {
            holder.mainBg.setBackgroundResource(R.drawable.on);
            holder.bottomInvisible.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        } else if (position > 0 && position < count - 1) {
            holder.mainBg.setBackgroundResource(R.drawable.in);
            holder.line.setVisibility(View.VISIBLE);
            holder.bottomInvisible.setVisibility(View.GONE);
        } else if (position == count - 1) {
            holder.mainBg.setBackgroundResource(R.drawable.under);
            holder.line.setVisibility(View.GONE);
            holder.bottomInvisible.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            holder.scoreHistory.setVisibility(View.VISIBLE);
        } else {
            holder.scoreHistory.setVisibility(View.GONE);
        }

        holder.addScore.setTypeface(typeface);
        holder.addScoreContent.setText(ranks.get(position).content);
        holder.addScoreContent.setText(Html.fromHtml(ranks.get(position).content));

        // The detail line shows only when issubshow is 1. Type 0 pairs with the student flag and
        // type 1 with the teacher flag, each only when isauth is 1. Every branch sets the compound
        // drawables, so a recycled row drops an old flag.
        if (ranks.get(position).issubshow == 1) {
            holder.contentDetail.setText(ranks.get(position).subtitle);
            holder.contentDetail.setVisibility(View.VISIBLE);
            if (ranks.get(position).type == 0) {
                if (ranks.get(position).isauth == 1) {
                    holder.contentDetail.setCompoundDrawables(null, null, studentFlag, null);
                } else {
                    holder.contentDetail.setCompoundDrawables(null, null, null, null);
                }
            } else if (ranks.get(position).type == 1) {
                if (ranks.get(position).isauth == 1) {
                    holder.contentDetail.setCompoundDrawables(null, null, teacherFlag, null);
                } else {
                    holder.contentDetail.setCompoundDrawables(null, null, null, null);
                }
            } else {
                holder.contentDetail.setCompoundDrawables(null, null, null, null);
            }
        } else {
            holder.contentDetail.setVisibility(View.GONE);
        }

        // The date text drops the first five characters of createTime, the year part the month
        // logic reads from characters 0–4; it is set only when createTime is longer than five
        // characters.
        if (ranks.get(position).createTime.length() > 5) {
            holder.addScoreDate.setText(ranks.get(position).createTime.substring(5, ranks.get(position).createTime.length()));
        }

        // A row whose first seven characters of createTime match the row above hides its month
        // label, so a month's entries sit under one label.
        if (position > 0 && ranks.get(position).createTime.substring(0, 7).equals(ranks.get(position - 1).createTime.substring(0, 7))) {
            LogUtil2.debug("lj--1>", ranks.get(position).createTime.substring(0, 7));
            LogUtil2.debug("lj--2>", ranks.get(position - 1).createTime.substring(0, 7));
            holder.month.setVisibility(View.GONE);
        } else {
            holder.month.setVisibility(View.VISIBLE);
            // The first row compares its month against serverTime and reads 本月 for the current
            // month, otherwise the month number from characters 5–7; later rows prefix the year
            // from characters 0–4 when isOtherYear is set.
            if (position == 0) {
                if (ranks.get(position).createTime.substring(0, 7).equals(ranks.get(position).serverTime.substring(0, 7))) {
                    holder.month.setText("本月");
                } else {
                    holder.month.setText(ranks.get(position).createTime.substring(5, 7) + "月");
                }
            } else {
                if (ranks.get(position).isOtherYear) {
                    holder.month.setText(ranks.get(position).createTime.substring(0, 4) + "年" + ranks.get(position).createTime.substring(5, 7) + "月");
                } else {
                    holder.month.setText(ranks.get(position).createTime.substring(5, 7) + "月");
                }
            }
        }

        // Positive points get a leading plus; zero and negative values take the other colour, and
        // formatScore already supplies any minus sign.
        if (ranks.get(position).points > 0) {
            holder.addScore.setTextColor(activity.getResources().getColor(R.color.transp));
            holder.addScore.setText("+" + formatScore(ranks.get(position).points));
        } else {
            holder.addScore.setTextColor(activity.getResources().getColor(R.color.color_408913));
            holder.addScore.setText(formatScore(ranks.get(position).points));
        }

        return convertView;
    }

    /**
     * Whole values print without decimals; others are truncated toward zero to one decimal place.
     * For 3.75, intScore is 3 and 3.75 > 3, so ROUND_DOWN gives "3.7"; 5.0 gives "5". For -2.36,
     * intScore is -2 and -2.36 < -2, and ROUND_DOWN moves toward zero to "-2.3". The comparison
     * flips with the sign because the int cast also truncates toward zero.
     */
    public String formatScore(double score) {
        int intScore = (int) score;
        String s;
        if (score >= 0) {
            if (score > intScore) {
                BigDecimal two = BigDecimal.valueOf(score);
                double preValue = two.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
                s = preValue + "";
            } else {
                s = intScore + "";
            }
        } else {
            if (score < intScore) {
                BigDecimal two = BigDecimal.valueOf(score);
                double preValue = two.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
                s = preValue + "";
            } else {
                s = intScore + "";
            }
        }
        return s;
    }

    class ViewHolder {
        TextView bottomInvisible;
        TextView month;
        TextView addScoreContent;
        TextView contentDetail;
        ImageView contentDetailIcon;
        TextView contentDetailConvert;
        TextView addScoreDate;
        TextView addScore;

        LinearLayout mainBg;
        LinearLayout scoreHistory;

        View line;

        /**
         * Looks up the child views once when a row is inflated; getView then reads them through
         * the row's tag.
         */
        ViewHolder(View view) {
            month = (TextView) view.findViewById(R.id.month);
            addScoreContent = (TextView) view.findViewById(R.id.add_score_content);
            contentDetail = (TextView) view.findViewById(R.id.content_detail);
            contentDetailIcon = (ImageView) view.findViewById(R.id.content_detail_icon);
            contentDetailConvert = (TextView) view.findViewById(R.id.content_detail_convert);
            addScoreDate = (TextView) view.findViewById(R.id.add_score_date);
            scoreHistory = (LinearLayout) view.findViewById(R.id.lin_score_history);
            mainBg = (LinearLayout) view.findViewById(R.id.main_bg);
            addScore = (TextView) view.findViewById(R.id.add_score);
            line = view.findViewById(R.id.yanxiao_line);
            bottomInvisible = (TextView)view.findViewById(R.id.bottom_invisible);
        }
    }
}
