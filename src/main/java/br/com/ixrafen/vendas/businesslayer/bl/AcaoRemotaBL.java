package br.com.ixrafen.vendas.businesslayer.bl;

import android.content.Context;

import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.datalayer.dao.PedidoDL;
import br.com.ixrafen.vendas.datalayer.dao.UsuarioDL;
import br.com.ixrafen.vendas.model.Credencial;

/**
 * Remote actions that wipe locally stored user and order data and end the session when the
 * signed-in user is affected.
 */
public class AcaoRemotaBL {
    private static final String TAG_CLASS = UsuarioBL.class.getName();
    private Context context;

    public AcaoRemotaBL(Context context) {
        this.context = context;
    }

    /**
     * Deletes the stored user with this email. The order DAO is opened and closed but nothing is
     * deleted from it here. Any Exception is swallowed after both DAOs are closed, so the caller
     * gets no signal of failure.
     */
    public void deletarDadosUsuario(String emailVendedor) {
        UsuarioDL usuarioDL = null;
        PedidoDL pedidoDL = null;
        try {
            usuarioDL = new UsuarioDL(this.context);
            UsuarioBL usuarioBL = new UsuarioBL(this.context);
            pedidoDL = new PedidoDL(this.context);
            usuarioDL.open();
            pedidoDL.open();
            usuarioDL.deletarPeloEmail(emailVendedor);
            Credencial credencial = AppUtils.getInstance().getCredencial(this.context);
            // Logout happens only when the saved credential's email matches, ignoring case. A
            // missing credential or email skips logout instead of failing.
            if (credencial != null && credencial.getEmail() != null && credencial.getEmail().equalsIgnoreCase(emailVendedor)) {
                usuarioBL.deslogar(this.context);
            }
            if (usuarioDL != null) {
                usuarioDL.close();
            }
            if (pedidoDL == null) {
                return;
            }
            pedidoDL.close();
        } catch (Exception e) {
            if (usuarioDL != null) {
                usuarioDL.close();
            }
            if (pedidoDL != null) {
                pedidoDL.close();
            }
        } catch (Throwable th) {
            if (usuarioDL != null) {
                usuarioDL.close();
            }
            if (pedidoDL != null) {
                pedidoDL.close();
            }
            throw th;
        }
    }

    /**
     * Wipes all orders and then all users, then always logs out. Exceptions are swallowed after
     * closing both DAOs; Errors are rethrown.
     */
    public void deletarGeral() {
        UsuarioDL usuarioDL = null;
        PedidoDL pedidoDL = null;
        try {
            UsuarioBL usuarioBL = new UsuarioBL(this.context);
            usuarioDL = new UsuarioDL(this.context);
            pedidoDL = new PedidoDL(this.context);
            usuarioDL.open();
            pedidoDL.open();
            pedidoDL.deletarTodos();
            usuarioDL.deletarTodos();
            usuarioBL.deslogar(this.context);
            if (usuarioDL != null) {
                usuarioDL.close();
            }
            if (pedidoDL == null) {
                return;
            }
            pedidoDL.close();
        } catch (Exception e) {
            if (usuarioDL != null) {
                usuarioDL.close();
            }
            if (pedidoDL != null) {
                pedidoDL.close();
            }
        } catch (Throwable th) {
            if (usuarioDL != null) {
                usuarioDL.close();
            }
            if (pedidoDL != null) {
                pedidoDL.close();
            }
            throw th;
        }
    }
}
