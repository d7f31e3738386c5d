/*
 * Lists the score history of one result object: each row shows the amount, date and reason, an
 * optional tag icon, and an up or down arrow with a matching color. setData supplies the result,
 * and the row count is read from its score list, so setData must run before the list is laid out;
 * it does not notify the adapter itself.
 */
package ir.belremex.bdood.model.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkSend._ModelScoreResult;
import ir.belremex.bdood.types.ScoreTag;

public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ScoreViewHolder>{

    private _ModelScoreResult scoreResult;

    public void setData(_ModelScoreResult scoreResult){
        this.scoreResult = scoreResult;
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_score_item, parent, false);

        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ScoreViewHolder holder, final int position) {
        StringBuilder scoreStr = new StringBuilder();
        // The left-to-right mark before the number and the right-to-left mark after it fix its
        // direction, so a value such as -5 keeps its minus sign beside the digits inside
        // right-to-left text.
        scoreStr.append("\u200E");
        scoreStr.append(scoreResult.getScores().get(position).getScore());
        scoreStr.append("\u200F");

        holder.score.setText(scoreStr);

        // String concatenation turns the value into text whatever its type; a null shows as
        // "null".
        holder.dateTime.setText("" + scoreResult.getScores().get(position).getDate());
        holder.reason.setText("" + scoreResult.getScores().get(position).getReason());

        final Context context = holder.itemView.getContext();

        ScoreTag scoreTag = scoreResult.getScores().get(position).getScoreTag();

        // Each branch sets the visibility, so a recycled row never keeps the icon of an earlier
        // entry; a null or unlisted tag hides it.
        if (scoreTag != null) {
            switch (scoreTag){
                case SCORE:
                    Glide.with(context).load(R.drawable.ic_star_5_grey_48dp).into(holder.tag);
                    holder.tag.setVisibility(View.VISIBLE);
                    break;
                case CREDIT:
                    Glide.with(context).load(R.drawable.ic_star_10_grey_48dp).into(holder.tag);
                    holder.tag.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tag.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.tag.setVisibility(View.GONE);
        }

        try {
            // Only a negative score gets the decrease arrow and danger color; zero counts as an
            // increase, so -3 shows red and 0 shows green.
            if (scoreResult.getScores().get(position).getScore().intValue() < 0) {
                holder.pos.setImageResource(R.drawable.ico_decrease);
                holder.score.setTextColor(holder.score.getResources().getColor(R.color.bdoodDanger));
            } else {
                holder.pos.setImageResource(R.drawable.ico_increase);
                holder.score.setTextColor(holder.score.getResources().getColor(R.color.bdoodGreen));
            }
        }catch (Exception ignored){}
    }

    @Override
    public int getItemCount() {
        return scoreResult.getScores().size();
    }

    /**
     * Caches the row's three texts and two images so binding doesn't search the layout again.
     */
    public static class ScoreViewHolder extends RecyclerView.ViewHolder {
        public TextView score , dateTime , reason ;
        ImageView pos;
        ImageView tag;



        public ScoreViewHolder(View itemView) {
            super(itemView);
            score = itemView.findViewById(R.id.score);
            reason = itemView.findViewById(R.id.reason);
            dateTime = itemView.findViewById(R.id.dateTime);
            pos = itemView.findViewById(R.id.pos);
            tag = itemView.findViewById(R.id.tagImgView);
        }
    }


}
