/*
 * Lists VideoInfo streams, with each row showing the stream's description. A click on that text is
 * passed to the listener together with the row's position. The constructor stores the row layout,
 * the current index and the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class StreamSelectAdapter extends ArrayAdapter<VideoInfo> {
    private int layoutResId;
    private int selectedIndex;
    private OnItemClickListener listener;

    public StreamSelectAdapter(Context context, int resource,
                               List<VideoInfo> objects, int currentIndex,
                               OnItemClickListener onSrcItemClickListener) {
        // The superclass gets a fixed layout, but getView inflates layoutResId. The resource
        // argument therefore decides what rows look like.
        super(context, R.layout.qcloud_player_select_streams_list_item, objects);
        layoutResId = resource;
        selectedIndex = currentIndex;
        listener = onSrcItemClickListener;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoInfo data = getItem(position);
        // Each call inflates a new row without attaching it to parent. convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(layoutResId,
                parent, false);

        TextView name = (TextView) view.findViewById(R.id.qcloud_player_stream_name);

        name.setText(data.description);
        // The click is bound to the name text rather than the whole row, and it captures the final
        // position.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks are ignored.
                if (null != listener) {
                    listener.onClick(v, position);
                }
            }
        });

        return view;
    }
}
