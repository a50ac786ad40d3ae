/*
 * Row-action callbacks for a file list, each given the tapped row's adapter position.
 */
package com.fenrivex.filemanager.online;

public interface FileListAdapterItemClick {
    public void onDeleteClick(int position);
    public void onCopyClick(int position);
    public void onMoveClick(int position);
    public void onMoreClick(int position);
}
