/*
 * Shows Aria download tasks, both single downloads and group tasks, as rows with progress, speed,
 * size, a state button and delete actions, and forwards button presses to Aria to start, resume,
 * stop or cancel the task. mPositions maps each task key (URL or group hash) to its row index, so
 * updateState and setProgress can find a row by key. Every removal from mData must be followed by
 * savePositions, or later lookups land on the wrong row. A full bind goes through handleProgress,
 * while a payload bind from setProgress refreshes only speed, size and progress through
 * updateSpeed.
 */
package com.peltarix.ruanjiankv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.arialyy.aria.util.CommonUtil;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.utils.AppUtil;
import com.peltarix.ruanjiankv.utils.Utils;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadAdapter extends AbsRVAdapter<AbsEntity, DownloadAdapter.SimpleHolder> {
    private static final String TAG = "DownloadAdapter";

    //存储position
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();

    public DownloadAdapter(Context context, List<AbsEntity> data) {
        super(context, data);
        savePositions();
    }

    /**
     * Row key used in mPositions: the URL for a single download, the group hash for a group task,
     * an empty string for any other entity type.
     */
    private String getKey(AbsEntity entity) {
        if (entity instanceof DownloadEntity) {
            return ((DownloadEntity) entity).getUrl();
        } else if (entity instanceof DownloadGroupEntity) {
            return ((DownloadGroupEntity) entity).getGroupHash();
        } else {
            return "";
        }
    }

    @Override
    protected SimpleHolder getViewHolder(View convertView, int viewType) {
        return new SimpleHolder(convertView);
    }
    //普通下载

    class SimpleHolder extends AbsHolder {
        com.google.android.material.progressindicator.LinearProgressIndicator progress;
        Button bt;
        TextView speed, fileSize, cancel, name;
        com.google.android.material.card.MaterialCardView cardView;
        ImageView imageview1;

        SimpleHolder(View v) {
            super(v);
            progress = v.findViewById(R.id.progressBar);
            bt = v.findViewById(R.id.bt);
            speed = v.findViewById(R.id.speed);
            fileSize = v.findViewById(R.id.fileSize);
            cancel = v.findViewById(R.id.del);
            name = v.findViewById(R.id.name);
            cardView = v.findViewById(R.id.cardview);
            imageview1 = v.findViewById(R.id.imageview1);
        }
    }

    /**
     * The index stored is the current map size, which equals the new row index only while every
     * key in the map is distinct and maps to a row. No notify call is made here.
     */
    public void addDownloadEntity(final DownloadEntity downloadEntity) {
        mData.add(downloadEntity);
        mPositions.put(downloadEntity.getUrl(), mPositions.size());

    }

    /**
     * Type 1 is a single download, 2 is a group and -1 is anything else. setLayoutId ignores the
     * type, so every row uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        //显示不同的条目
        AbsEntity entity = mData.get(position);
        int type = -1;
        if (entity instanceof DownloadEntity) {
            //普通下载
            type = 1;
        } else if (entity instanceof DownloadGroupEntity) {
            //组合任务
            type = 2;
        }
        return type;
    }

    /**
     * A cancelled task leaves the list and the whole map is rebuilt, since every later row shifts
     * up one. Any other state replaces the entity in place and rebinds its row without a payload,
     * which runs handleProgress and so relabels the button. A key missing from the map, or one
     * pointing past the end of a shorter list, is ignored.
     */
    synchronized public void updateState(AbsEntity entity) {
        // 7: 任务已取消
        if (entity.getState() == IEntity.STATE_CANCEL) {
            mData.remove(entity);
            //删除条目后需要把所有的位置都重新存一遍
            savePositions();
            notifyDataSetChanged();
        } else {
            int position = indexItem(getKey(entity));
            if (position == -1 || position >= mData.size()) {
                return;
            }
            mData.set(position, entity);
            notifyItemChanged(position);
        }
    }

    /**
     * Looks the row up by entity.getKey() rather than getKey(entity), then rebinds with the entity
     * as payload, so the payload overload of bindData runs and only speed, size and progress
     * change.
     */
    synchronized public void setProgress(AbsEntity entity) {
        String url = entity.getKey();
        int position = indexItem(url);
        if (position == -1 || position >= mData.size()) {
            return;
        }
        mData.set(position, entity);
        notifyItemChanged(position, entity);
    }

    /**
     * Walks the key set and returns the stored index for an exact match, or -1 when the key is
     * absent. The index can be stale if mData changed without savePositions, which is why callers
     * also check it against mData.size().
     */
    synchronized private int indexItem(String url) {
        Iterator<String> iterator = mPositions.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(url)) {
                return mPositions.get(key);
            }
        }
        return -1;
    }

    @Override
    protected void bindData(SimpleHolder holder, int position, AbsEntity item) {
        //需要判断任务是什么类型
        handleProgress(holder, item);
    }


    /**
     * Only the first payload is read, as the entity that setProgress passed.
     */
    @Override
    protected void bindData(SimpleHolder holder, int position, AbsEntity entity, List<Object> payloads) {
        updateSpeed(holder, (AbsEntity) payloads.get(0));
    }

    /**
     * m3u8 tasks take their percent from the entity. Other tasks derive it from bytes: 512000 of
     * 2048000 gives 512000*100/2048000 = 25, and a size of 0 gives 0. The multiply is done in long
     * before the int cast.
     */
    private void updateSpeed(SimpleHolder holder, AbsEntity entity) {
        holder.speed.setText(entity.getConvertSpeed());
        // 7、8: m3u8 任务
        if (entity.getTaskType() == ITaskWrapper.M3U8_VOD || entity.getTaskType() == ITaskWrapper.M3U8_LIVE) {
            holder.progress.setProgress(entity.getPercent());
            holder.fileSize.setVisibility(View.VISIBLE);
            long fs = entity.getFileSize();
            long cs = entity.getCurrentProgress();
            holder.fileSize.setText(convertCurrentSize(cs) + "/" + CommonUtil.formatFileSize(fs));
        } else {
            long fileSize = entity.getFileSize();
            long cs = entity.getCurrentProgress();
            int p = fileSize != 0 ? (int) (cs * 100 / fileSize) : 0;
            holder.fileSize.setText(convertCurrentSize(cs) + "/" + CommonUtil.formatFileSize(fileSize));
            holder.progress.setProgress(p);
        }
    }

    /**
     * Full bind: sets the button label, progress, icon, name, speed and size, and installs new
     * click, long-click and delete listeners bound to this entity, replacing those of whatever row
     * the holder showed before.
     */
    private void handleProgress(final SimpleHolder holder, final AbsEntity entity) {
        int state = entity.getState();
        String stateStr = "";
        int p = 0;
        switch (state) {
            case IEntity.STATE_OTHER:
            case IEntity.STATE_FAIL:
                stateStr = "开始";
                break;
            case IEntity.STATE_STOP:
                stateStr = "恢复";
                break;
            case IEntity.STATE_WAIT:
                stateStr = "等待中";
                break;
            case IEntity.STATE_RUNNING:
            case IEntity.STATE_PRE:
            case IEntity.STATE_POST_PRE:
                stateStr = "暂停";
                break;
            case IEntity.STATE_COMPLETE:
                stateStr = "安装";
                holder.progress.setProgress(100);
                // On completion the file is handed to the media scanner, and a group task uses its
                // alias as the path. getContext() must be an Activity here, or the cast throws.
                String path = isSimpleDownload(entity) ? ((DownloadEntity) entity).getFilePath() : ((DownloadGroupEntity) entity).getAlias();
                MediaScannerConnection.scanFile(((Activity) getContext()), new String[]{path}, null, (path1, uri) -> {
                    // Once the scan yields a URI, a scan-file broadcast is also sent for it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    ((Activity) getContext()).sendBroadcast(intent);
                });
                break;
        }
        long fileSize = entity.getFileSize();
        long currentProgress = entity.getCurrentProgress();
        // Same byte-based percent as updateSpeed, applied to every state and task type, and 0 when
        // the size is 0.
        p = fileSize != 0 ? (int) (currentProgress * 100 / fileSize) : 0;
        holder.bt.setText(stateStr);
        holder.progress.setProgress(p);
        // Picasso errors, such as an empty image path, are only printed, and the image view is
        // left as it was.
        try {
            Picasso.get().load(entity.getStr()).into(holder.imageview1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new listener on each bind, so the button acts on the entity bound now and not on one
        // from a recycled row.
        BtClickListener listener = new BtClickListener(entity);
        holder.bt.setOnClickListener(listener);
        String name = isSimpleDownload(entity) ? ((DownloadEntity) entity).getFileName() : ((DownloadGroupEntity) entity).getAlias();
        holder.name.setText(name);
        holder.speed.setText(entity.getConvertSpeed());
        holder.fileSize.setText(convertCurrentSize(currentProgress) + "/" + CommonUtil.formatFileSize(fileSize));

        // Both dialog buttons remove the row, store the later positions again and refresh the
        // whole list before cancelling the task. The negative button also deletes the file.
        holder.cardView.setOnLongClickListener((v) -> {
            // The buttons get null listeners here and real ones in onShow, because getButton
            // returns them only once the dialog is shown. A listener set that way does not close
            // the dialog by itself, hence the dismiss calls.
            androidx.appcompat.app.AlertDialog alertDialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getContext()).setPositiveButton("仅删除任务", null).setNegativeButton("删除任务与文件", null).create();
            alertDialog.setTitle("温馨提示");
            alertDialog.setMessage("确定要删除该任务吗？");
            alertDialog.setOnShowListener((dialogInterface) -> {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((view) -> {
                    alertDialog.dismiss();
                    mData.remove(entity);
                    savePositions();
                    notifyDataSetChanged();
                    cancel(entity, false);
                });
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((view) -> {
                    alertDialog.dismiss();
                    mData.remove(entity);
                    savePositions();
                    notifyDataSetChanged();
                    cancel(entity, true);
                });
            });
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
            return false;
        });

        // The delete view acts at once, with no dialog, and always removes the file as well.
        holder.cancel.setOnClickListener(v -> {
            mData.remove(entity);
            savePositions();
            notifyDataSetChanged();
            cancel(entity, true);
        });
    }

    /**
     * Stores every row's position, at the start and again after a row is removed, since the later
     * rows move up.
     */
    private void savePositions() {
        // If two rows share a key, the later index overwrites the earlier one.
        mPositions.clear();
        int position = 0;
        for (AbsEntity obj: mData) {
            mPositions.put(getKey(obj), position);
            position++;
        }
    }

    private boolean isSimpleDownload(AbsEntity entity) {
        return entity instanceof DownloadEntity;
    }

    /**
     * Negative progress shows as a bare 0 with no unit. Any other value is formatted like the
     * total size.
     */
    private String convertCurrentSize(long cs) {
        if (cs < 0) {
            return "0";
        }
        return CommonUtil.formatFileSize(cs);
    }


    private int getColor(int id) {
        return android.content.res.Resources.getSystem().getColor(id);
    }

    // 任务类型: 1 普通, 2 组合, 3 FTP, 4 FTP 文件夹, 7 m3u8
    private void cancel(AbsEntity entity, boolean removeFile) {
        // Entities failing AppUtil.checkEntityValid are left alone, though in the shown callers
        // the row has already been removed by then.
        if (!AppUtil.checkEntityValid(entity)) {
            return;
        }

        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).cancel(removeFile);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).cancel(removeFile);
                break;
            case ITaskWrapper.D_FTP:
                // FTP tasks always delete the file, whatever removeFile says.
                Aria.download(getContext()).loadFtp(entity.getId()).cancel(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext()).loadFtpDir(entity.getId()).cancel(removeFile);
                break;
        }
    }

    /**
     * Resumes by task id. Unlike cancel and stop, this method does not run the validity check.
     */
    private void resume(AbsEntity entity) {
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).resume(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).resume(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getId()).resume(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext()).loadFtpDir(entity.getId()).resume(true);
                break;
        }
    }

    /**
     * Creates a new task from the key, or from the group's URL list. FTP folder tasks match no
     * case, so nothing is created for them.
     */
    private void start(AbsEntity entity) {
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getKey()).create();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(((DownloadGroupEntity) entity).getUrls()).create();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getKey()).create();
                break;
        }
    }

    /**
     * FTP folder tasks match no case, so nothing is stopped for them.
     */
    private void stop(AbsEntity entity) {
        if (!AppUtil.checkEntityValid(entity)) {
            return;
        }

        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).stop();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).stop();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getId()).stop();
                break;
        }
    }

    @Override
    protected int setLayoutId(int type) {
        return R.layout.item_download;
    }

    /**
     * Reads the entity's state at click time and chooses the action: stop a running task, open a
     * finished file, or start or resume any other task.
     */
    private class BtClickListener implements View.OnClickListener {
        private AbsEntity entity;

        BtClickListener(AbsEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            switch (entity.getState()) {
                case IEntity.STATE_RUNNING:
                    stop(entity);
                    break;
                case IEntity.STATE_COMPLETE:
                    //安装
                    Log.d(TAG, "任务已完成");
                    // Shows the path (the alias for a group) in a toast, then opens it with
                    // Utils.openFileNew.
                    FancyToast.makeText(getContext(), (isSimpleDownload(entity) ? ((DownloadEntity) entity).getFilePath() : ((DownloadGroupEntity) entity).getAlias()), FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                    Utils.openFileNew(getContext(), (isSimpleDownload(entity) ? ((DownloadEntity) entity).getFilePath() : ((DownloadGroupEntity) entity).getAlias()));
                    break;
                case IEntity.STATE_OTHER:
                case IEntity.STATE_FAIL:
                case IEntity.STATE_STOP:
                case IEntity.STATE_WAIT:
                case IEntity.STATE_PRE:
                case IEntity.STATE_POST_PRE:
                    // A negative id sends the entity to start, which calls create(). Any other id
                    // resumes the existing task.
                    if (entity.getId() < 0) {
                        start(entity);
                    } else {
                        resume(entity);
                    }
                    break;
            }
        }
    }
}
