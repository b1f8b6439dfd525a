/*
 * Scans the log directory that MLog was given. One pass copies today's log to a .txt sibling and
 * counts the files. The other pass deletes every file except today's log, its .bak copy and
 * yesterday's log. Both passes do nothing until MLog.init has set a directory.
 */
package com.galnolor.base.log;

import com.galnolor.base.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogChecker {

    private static final String TAG = LogChecker.class.getSimpleName();
    private static int uploading_file_num = 0;   // 正在上传的文件数量

    /* 遍历目录
       如果今日日志文件存在，
       复制出一份 .txt 后缀，
       统计文件数量；
      */
    public static void check_upload() {
        if (MLog.dir() == null) {
            return;
        }

        File[] files = FileUtil.listFile(MLog.dir());

        if (files == null || files.length == 0) {
            return;
        }

        String today_log_file = MLog.today_log_file();

        // The counter is only ever incremented and never reset here, so once a pass has counted
        // any file, every later call skips the loop.
        if (uploading_file_num <= 0) {
            for (File file : files) {

                if (file.getName().equals(today_log_file)) { // 如果是今天的复制出来
                    file = FileUtil.cpFile(file, file.getAbsolutePath() + ".txt");
                }

                if (file != null) {
                    uploading_file_num++;

                }
            }
        }
    }

    /*  遍历目录
        删除除了今日日志文件、今日日志文件备份、昨天日志文件，以外的所有日志文件
       */
    public static void check_delete() {
        if (MLog.dir() == null) {
            return;
        }

        File[] files = FileUtil.listFile(MLog.dir());
        // Three or fewer files are left untouched, matching the three names kept below.
        if (files == null || files.length <= 3) {
            return;
        }

        // 把今天的和昨天的都留下
        List<String> stays = new ArrayList<String>();
        String today_log_file = MLog.today_log_file();
        stays.add(today_log_file);
        stays.add(today_log_file + ".bak");
        stays.add(MLog.yesterday_log_file());

        // 把不是今天日志、也不是昨天日志的都删除
        for (File file : files) {
            if (!stays.contains(file.getName())) {
                FileUtil.deleteFile(file);
            }
        }
    }
}
