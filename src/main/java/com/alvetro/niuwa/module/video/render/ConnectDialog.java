/*
 * Full-screen dialog that lists render devices, passes the tapped one to an IRenderChooserAction
 * and then closes. The constructor copies the given devices into an ArrayAdapter backed by a new
 * list, so later changes to the caller's collection do not show. An empty view is shown while the
 * list has no rows, and the cancel button closes the dialog without a selection.
 */
package com.alvetro.niuwa.module.video.render;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.video.VideoRenderManager;
import com.alvetro.niuwa.module.video.render.listener.IRenderChooserAction;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConnectDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private IRenderChooserAction callback;
    private RenderInfoAdapter adapter;

    public ConnectDialog(Context context, IRenderChooserAction callback, Collection<RenderInfo> renderInfos) {
        super(context, R.style.FullScreenDialog);
        this.callback = callback;
        setContentView(R.layout.connect);
        adapter = new RenderInfoAdapter(getContext(), new ArrayList<RenderInfo>());
        for (RenderInfo s : renderInfos)
            adapter.add(s);
        ListView listview = (ListView) findViewById(R.id.list);
        listview.setEmptyView(findViewById(R.id.empty));
        // The divider colour comes from the application's resources rather than from the dialog's
        // context.
        listview.setDivider(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.row_highlight_color)));
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        Button cancel = (Button) findViewById(R.id.cancel);
        // onClick matches on this tag, so any other view given this listener without the tag is
        // ignored.
        cancel.setTag("cancel");
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final Object tag = view.getTag();
        if ("cancel".equals(tag)) {
            this.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
        // index is used directly as the adapter position, which holds because no header views are
        // added to this list.
        final RenderInfo serviceInfo = adapter.getItem(index);
        callback.onRenderSelected(serviceInfo);

        // Closing comes after the callback, so the dialog goes through cancel even after a device
        // was chosen.
        this.cancel();
    }

    private class RenderInfoAdapter extends ArrayAdapter<RenderInfo> {
        public RenderInfoAdapter(Context context, List<RenderInfo> services) {
            // Resource id 0 is never inflated because getView builds every row itself.
            super(context, 0, services);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused.
            final View view = inflater.inflate(R.layout.connect_item, null);
            final RenderInfo info = getItem(position);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // Every row's icon gets the same green tint.
            icon.setColorFilter(Color.rgb(0x44, 0xdd, 0x44));

            TextView label = (TextView) view.findViewById(R.id.label);
            String text = info.getFriendlyName();
            switch (info.getType()) {
                case VideoRenderManager.RENDER_AIRPLAY:
                    text += "";
                    break;
                case VideoRenderManager.RENDER_IQIYIDLNA:
                    text += "";
                    break;
            }
            label.setText(text);
            return view;
        }
    }
}
