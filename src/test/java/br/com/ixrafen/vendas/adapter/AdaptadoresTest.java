/*
 * Robolectric checks for adapters that no screen uses yet. Each adapter must inflate its row or
 * group layout without failing. The expandable product adapter must also bind a product into its
 * child row. An ActivityLogin is built only to serve as the context for inflation, and a
 * FrameLayout serves as the parent view.
 */
package br.com.ixrafen.vendas.adapter;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import br.com.ixrafen.vendas.adapter.viewholder.ProdutoViewHolder;
import br.com.ixrafen.vendas.model.Produto;
import br.com.ixrafen.vendas.ui.ActivityLogin;

import static org.junit.Assert.assertEquals;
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
		// Empty lists are enough, because only view creation is exercised, not binding from the
		// list.
		assertNotNull(new GrupoFastScrollerAdapter(ctx, new ArrayList<>()).onCreateViewHolder(pai, 0));
		assertNotNull(new ComissaoAdapter(ctx, new ArrayList<>()).onCreateViewHolder(pai, 0));
		assertNotNull(new NotificacaoAdapter(ctx, new ArrayList<>()).onCreateViewHolder(pai, 0));
		assertNotNull(new ProdutoAgrupadoExpandableAdapter(ctx, new ArrayList<>()).onCreateParentViewHolder(pai));
	}

	@Test
	public void produtoDoGrupoExpandido() {
		ActivityLogin ctx = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		ProdutoAgrupadoExpandableAdapter adapter = new ProdutoAgrupadoExpandableAdapter(ctx, new ArrayList<>());
		// The child holder is created and then bound directly with the product, so the test
		// depends on that product and not on the adapter's list.
		ProdutoViewHolder linha = adapter.onCreateChildViewHolder(new FrameLayout(ctx));
		Produto p = new Produto();
		p.setNome("Caderno Universitário");
		p.setUnidade("UN");
		adapter.onBindChildViewHolder(linha, 0, p);
		assertEquals("Caderno Universitário", linha.nomeProduto.getText().toString());
		// The unit is expected with the "Unidade: " prefix, not on its own.
		assertEquals("Unidade: UN", linha.unidadeProduto.getText().toString());
	}
}
