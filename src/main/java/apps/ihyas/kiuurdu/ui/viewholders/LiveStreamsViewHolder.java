/*
 * Shows one live stream in a row: the constructor wires clicks from the row, thumbnail and title
 * to this holder. bind stores the stream, sets the title and picks the thumbnail, and onClick
 * passes the stored stream to the LiveStreamsClickListener.
 */
package apps.ihyas.kiuurdu.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.LiveStreamsClickListener;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.utils.ImageLoader;
import apps.ihyas.kiuurdu.utils.LetterTileProvider;

public class LiveStreamsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView title;
    private ImageView thumbnail;
    private LetterTileProvider letterTileProvider;

    private LiveStreamsClickListener liveStreamsClickListener;
    private Livestreams livestreams;

    public LiveStreamsViewHolder(final View itemView, LiveStreamsClickListener liveStreamsClickListener) {
        super(itemView);
        // The provider draws the fallback thumbnail when a stream has no cover photo.
        letterTileProvider = new LetterTileProvider(App.getContext());

        LinearLayout holder =  itemView.findViewById(R.id.itm_holder);
        title = itemView.findViewById(R.id.title);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        this.liveStreamsClickListener = liveStreamsClickListener;
        holder.setOnClickListener(this);
        thumbnail.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    public void bind(final Livestreams item) {
        livestreams = item;
        title.setText(item.getTitle());
        // The cover photo must be non-null, since equalsIgnoreCase is called on it; only an empty
        // string selects the circular letter tile drawn from the title.
        if(item.getCover_photo().equalsIgnoreCase("")){
            thumbnail.setImageBitmap(letterTileProvider.getCircularLetterTile(item.getTitle()));
        } else {
            ImageLoader.loadThumbnail(thumbnail, item.getCover_photo());
        }
    }

    @Override
    public void onClick(View v) {
        // Each of these ids opens the bound stream; clicks from other ids do nothing.
        switch (v.getId()) {
            case R.id.itm_holder:
            case R.id.thumbnail:
            case R.id.title:
            case R.id.play:
                liveStreamsClickListener.OnItemClick(livestreams);
                break;
        }
    }
}
