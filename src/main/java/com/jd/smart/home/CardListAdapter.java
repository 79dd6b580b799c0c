package com.jd.smart.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.home.CardCell;
import com.jd.smart.model.home.Stream;
import com.jd.smart.utils.StringChecker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cards of the card home. A device card shows the device's picture, name, online state and
 * streams, with a switch for its power stream; a scene card (type 101) shows the scene's unread
 * count. The card at editPosition (long press) shows a delete button; a change of the list is
 * reported to the {@link ChangeListener}.
 */
public class CardListAdapter extends BaseAdapter implements View.OnClickListener {

    /** Told after cards were added, removed or moved, with the new number of cards. */
    public interface ChangeListener {
        void onChanged(int size);
    }

    private static final int SCENE_CARD = 101;

    final Context context;
    private List<CardCell> cards = new ArrayList<CardCell>();
    private HashMap<String, Integer> badgeCounts = new HashMap<String, Integer>();
    private ChangeListener changeListener;

    /** Adapter position of the card being edited, -1 when none is. */
    int editPosition = -1;

    public CardListAdapter(Context context) {
        this.context = context;
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    public List<CardCell> getCards() {
        return cards;
    }

    /** Shows a new card list (a copy, so moves stay in this adapter); null shows none. */
    public void setCards(List<CardCell> list) {
        cards = list == null ? new ArrayList<CardCell>() : new ArrayList<CardCell>(list);
        editPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public CardCell getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editPosition != -1;
    }

    public void setEditPosition(int position) {
        if (editPosition != position) {
            editPosition = position;
            notifyDataSetChanged();
        }
    }

    public void exitEditMode() {
        setEditPosition(-1);
    }

    public void remove(CardCell card) {
        if (cards.remove(card)) {
            changed();
        }
    }

    public void insert(CardCell card, int position) {
        cards.add(Math.max(0, Math.min(position, cards.size())), card);
        changed();
    }

    public void removeCard(CardCell card) {
        remove(card);
    }

    public void insertCard(CardCell card, int position) {
        insert(card, position);
    }

    /** Takes the card out without telling anyone; onCardRemoved tells. */
    void removeItem(CardCell card) {
        cards.remove(card);
    }

    void onCardRemoved(int position) {
        editPosition = -1;
        changed();
    }

    private void changed() {
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onChanged(cards.size());
        }
    }

    public HashMap<String, Integer> getBadgeCounts() {
        return badgeCounts;
    }

    public void setBadgeCounts(HashMap<String, Integer> counts) {
        badgeCounts = counts == null ? new HashMap<String, Integer>() : counts;
        notifyDataSetChanged();
    }

    /** Sets the card's streams to the values given; streams not given keep theirs. */
    public void updateStreams(int position, List<Stream> streams) {
        if (position < 0 || position >= cards.size() || streams == null) {
            return;
        }
        CardCell card = cards.get(position);
        List<Stream> current = card.getStreams() == null ? new ArrayList<Stream>() : new ArrayList<Stream>(card.getStreams());
        for (Stream stream : streams) {
            boolean found = false;
            for (Stream old : current) {
                if (old.getStream_id() != null && old.getStream_id().equals(stream.getStream_id())) {
                    old.setCurrent_value(stream.getCurrent_value());
                    found = true;
                }
            }
            if (!found) {
                current.add(stream);
            }
        }
        card.setStreams(current);
        notifyDataSetChanged();
    }

    /** status is the device's state as pushed ("1" online); a blank one changes nothing. */
    public void updateStatus(int position, boolean online, String status) {
        if (position < 0 || position >= cards.size() || StringChecker.isBlank(status)) {
            return;
        }
        cards.get(position).setStatus(status);
        notifyDataSetChanged();
    }

    void showToast(String s) {
        if (!StringChecker.isBlank(s)) {
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        }
    }

    /** Asks before the card at position is deleted on the server. */
    private void confirmDelete(int position) {
        PromptDialog dialog = new PromptDialog(context, R.style.jdPromptDialog);
        dialog.title = "提示";
        dialog.message = "确定删除卡片“" + getItem(position).getCard_name() + "”吗？";
        dialog.setConfirmListener(new CardDeleteListener(this, dialog, position));
        dialog.setCancelListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }

    void deleteCard(int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cardId", String.valueOf(getItem(position).getCard_id()));
        HttpUtils.post("https://api.home-hub.example/c/service/deleteCard", HttpUtils.buildParams(params),
                new CardDeleteCallback(this));
    }

    /** Switches the device's power stream to the other value. */
    private void controlCard(int position) {
        CardCell card = getItem(position);
        Stream power = powerStream(card);
        String value = power != null && "1".equals(power.getCurrent_value()) ? "0" : "1";
        try {
            JSONArray command = new JSONArray().put(new JSONObject().put("stream_id", "power").put("current_value", value));
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("feed_id", card.getFeed_id());
            params.put("command", command);
            HttpUtils.post("https://api.home-hub.example/c/service/controlCard", HttpUtils.buildParams(params),
                    new CardControlCallback(this, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Stream powerStream(CardCell card) {
        if (card.getStreams() != null) {
            for (Stream stream : card.getStreams()) {
                if ("power".equals(stream.getStream_id())) {
                    return stream;
                }
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_home_card, null);
            holder = new CardViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_card_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_card_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_card_state);
            holder.switchView = (TextView) convertView.findViewById(R.id.tv_card_switch);
            holder.switchView.setOnClickListener(this);
            holder.badgeView = (TextView) convertView.findViewById(R.id.tv_card_badge);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_card_delete);
            holder.deleteView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        CardCell card = getItem(position);
        holder.switchView.setTag(position);
        holder.deleteView.setTag(position);
        holder.nameView.setText(card.getCard_name());
        if (!StringChecker.isBlank(card.getP_img_url())) {
            ImageLoader.getInstance().displayImage(card.getP_img_url(), holder.iconView);
        } else {
            holder.iconView.setImageResource(R.drawable.card_icon_device);
        }

        if (SCENE_CARD == card.getCard_type()) {
            holder.stateView.setText("场景");
            holder.switchView.setVisibility(View.GONE);
            Integer count = badgeCounts.get(card.getScene_id());
            if (count != null && count > 0) {
                holder.badgeView.setText(String.valueOf(count));
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        } else {
            holder.badgeView.setVisibility(View.GONE);
            StringBuilder state = new StringBuilder("1".equals(card.getStatus()) ? "在线" : "离线");
            Stream power = powerStream(card);
            if (power != null) {
                state.append("  ").append("1".equals(power.getCurrent_value()) ? "已开启" : "已关闭");
                holder.switchView.setText("1".equals(power.getCurrent_value()) ? "关" : "开");
                holder.switchView.setVisibility(View.VISIBLE);
            } else {
                holder.switchView.setVisibility(View.GONE);
            }
            holder.stateView.setText(state);
        }

        if (position == editPosition) {
            holder.deleteView.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.color.list_item_edit);
        } else {
            holder.deleteView.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (v.getId() == R.id.tv_card_delete) {
            confirmDelete(position);
        } else if (v.getId() == R.id.tv_card_switch) {
            controlCard(position);
        }
    }

    static class CardViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView stateView;
        TextView switchView;
        TextView badgeView;
        TextView deleteView;
    }
}
