/*
 * Checks a finished download off the calling thread: call() compares the file's MD5 with the one
 * stored in the task info and returns the match as a Boolean.
 */
package com.ak.torch.download.extend;

import com.ak.base.io.FileUtils;
import com.ak.download.model.DownloadTaskInfo;
import com.ak.thread.NamedCallable;

import java.io.File;

final class DownloadFinishTask extends NamedCallable
{
    private DownloadTaskInfo taskInfo;

    private File file;

    DownloadFinishTask(String paramString, File paramFile, DownloadTaskInfo paramDownloadTaskInfo)
    {
        super(paramString, 99);
        this.file=paramFile;
        this.taskInfo=paramDownloadTaskInfo;
    }

    @Override
    public final Object call()
    {
        return Boolean.valueOf(FileUtils.checkMd5(this.file, taskInfo.getAppMd5()));
    }
}
