/*
 * Contract for a task that is given a BaseActivityUI and reports its end through finishAsync with
 * a Boolean status.
 */
package br.com.ixrafen.vendas.interfaces;

import br.com.ixrafen.vendas.ui.BaseActivityUI;

public interface TarefaAssincrona {

    public void finishAsync(Boolean status);

    public void setActivity(BaseActivityUI activity);

}
