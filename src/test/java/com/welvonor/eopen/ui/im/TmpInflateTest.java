package com.welvonor.eopen.ui.im;

import android.view.LayoutInflater;
import com.welvonor.eopen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpInflateTest {
	@Test
	public void inflateAll() throws Exception {
		String[] names = new java.util.Scanner(new java.io.File("/tmp/imchk/alllay.txt")).useDelimiter("\\Z").next().split("\n");
		LayoutInflater inf = LayoutInflater.from(RuntimeEnvironment.getApplication());
		for (String n : names) {
			if (n.equals("conversation")) continue;
			int id = R.layout.class.getField(n).getInt(null);
			System.out.println("== " + n);
			try { inf.inflate(id, null); } catch (Exception e) { System.out.println("FAIL " + n + " " + e); }
		}
	}
}
