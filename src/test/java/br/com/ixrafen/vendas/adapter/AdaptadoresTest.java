package br.com.ixrafen.vendas.adapter;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import br.com.ixrafen.vendas.ui.ActivityLogin;

import static org.junit.Assert.assertNotNull;

/**
 * Os layouts dos adaptadores que nenhuma tela usa ainda inflam com as views que eles procuram.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptadoresTest {

	@Test
	public void layoutsDosAdaptadoresSemTela() {
		ActivityLogin ctx = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		FrameLayout pai = new FrameLayout(ctx);
		assertNotNull(new GrupoFastScrollerAdapter(ctx, new ArrayList<>()).onCreateViewHolder(pai, 0));
		assertNotNull(new ComissaoAdapter(ctx, new ArrayList<>()).onCreateViewHolder(pai, 0));
		assertNotNull(new NotificacaoAdapter(ctx, new ArrayList<>()).onCreateViewHolder(pai, 0));
		assertNotNull(new ProdutoAgrupadoExpandableAdapter(ctx, new ArrayList<>()).onCreateParentViewHolder(pai));
	}
}
