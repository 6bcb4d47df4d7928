/*
 * A singleton installed as the default uncaught-exception handler. On a crash it writes the stack
 * trace to a timestamped file under the project path's crash directory, then passes the crash to
 * the previous handler. sendPreviousReportsToServer later posts each file through PutTmtDao and
 * deletes it on success. init must be called first, because getReportDir reads mContext.
 */
package com.torvero.yst.api.app;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.PutTmtDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：写成报告文件(项目目录/crash/)，以后提交到服务器(sendPreviousReportsToServer)
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static AppExceptionHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppExceptionHandler() {
	}

	public static synchronized AppExceptionHandler getInstance() {
		if (instance == null) {
			instance = new AppExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Skipped when already installed, so a second init does not save this handler as its own
		// predecessor and call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			// The file is named crash-<current millis>.log, so each crash gets its own file.
			File file = new File(getReportDir(), "crash-" + System.currentTimeMillis() + ".log");
			FileOutputStream out = new FileOutputStream(file);
			out.write(sw.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Lg.error(e);
		}
		// Passing the exception on lets the previous handler still run its usual crash handling.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 提交以前的报告，提交成功的删除 */
	public void sendPreviousReportsToServer() {
		File[] files = getReportDir().listFiles();
		if (files == null) {
			return;
		}
		for (final File file : files) {
			try {
				// The buffer is sized to the file. The loop repeats because read may return fewer
				// bytes, stops at end of file, and only n bytes are decoded.
				byte[] buf = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				int n = 0;
				while (n < buf.length) {
					int r = in.read(buf, n, buf.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				in.close();
				// Every file in the directory is posted. Deletion happens only in a success
				// callback, so failed files stay for the next call.
				PutTmtDao.getIntance(mContext).postData(PutTmtDao.TmtType.crash, new String(buf, 0, n, "UTF-8"),
						new Yst_BaseDao.IDaoCallback() {
							@Override
							public void exec(boolean success, Object result) {
								if (success) {
									file.delete();
								}
							}
						});
			} catch (Exception e) {
				Lg.error(e);
			}
		}
	}

	private File getReportDir() {
		// listFiles gives null when the directory is missing or unreadable, which the caller
		// treats as nothing to send.
		File dir = new File(Const.getProjectPath(mContext), "crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
