package br.com.ixrafen.vendas.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void abreLogin() {
		ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertNotNull(a.findViewById(br.com.ixrafen.vendas.R.id.ui_login_btn_login));
	}
}
