/*
 * Runs a password-change screen. The button validates the three fields, asks for confirmation when
 * offline, then shows a blocking progress dialog and runs UsuarioBL.alterarSenha on a background
 * task that is registered with the host activity. When the task finishes, it finds the activity's
 * current fragment and passes the outcome to notificarTerminoTarefaAlterarSenha, or tries again
 * later if this screen is not in front. The tarefaPendente flag survives activity recreation
 * through setRetainInstance and decides whether prepararListagem shows the dialog and disables the
 * button, or the reverse.
 */
package br.com.ixrafen.vendas.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;
import br.com.ixrafen.vendas.businesslayer.bl.UsuarioBL;
import br.com.ixrafen.vendas.businesslayer.exception.AplicacaoException;
import br.com.ixrafen.vendas.businesslayer.utils.AppUtils;
import br.com.ixrafen.vendas.businesslayer.utils.ConstantsBL;
import br.com.ixrafen.vendas.interfaces.TarefaAssincrona;
import br.com.ixrafen.vendas.model.Usuario;
import br.com.ixrafen.vendas.utils.AndroidUtils;

import java.util.Calendar;

public class FragAlterarSenha extends Fragment {

    private ActivityMain activity;

    EditText passwordAtualText;
    EditText passwordNovoText;
    EditText passwordRepetirText;
    Button alterarSenhaButton;

    /**
     * True from the moment alterarSenha starts a task until its result is delivered;
     * onActivityCreated reads it to put newly created views back into the busy state.
     */
    private boolean tarefaPendente;
    /**
     * Rebuilt by encontrarViews each time the activity is created, so it is bound to the current
     * activity's window.
     */
    private static Dialog progressDialog;
    /**
     * Filled by validarFormulario and read by alterarSenha, so validation must run before a task
     * is started.
     */
    private String passwordAtual;
    private String passwordNovo;

    private UsuarioBL usuarioBL;
    private Usuario usuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_alterar_senha, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be ActivityMain; any other activity makes this cast throw.
        activity = (ActivityMain) getActivity();
        ((ActivityMain) getActivity()).atualizarFragmentAtual();

        usuarioBL = new UsuarioBL(activity);
        usuario = new Usuario();

        obterExtras();
        encontrarViews();
        setListeners();

        // Only after encontrarViews has created the new dialog and button can a task that was
        // still running be shown as in progress again.
        if (tarefaPendente)
            prepararListagem();

        if (getActivity() != null)
            ((ActivityMain) getActivity()).corrigirBotoesToolbar();

        setRetainInstance(true);
    }

    private void encontrarViews() {
        // Views are looked up through the activity rather than the inflated root, which works
        // because the fragment's layout is attached by the time onActivityCreated runs.
        passwordAtualText = (EditText) activity.findViewById(R.id.alterar_input_password_atual);
        passwordNovoText = (EditText) activity.findViewById(R.id.alterar_input_password_novo);
        passwordRepetirText = (EditText) activity.findViewById(R.id.alterar_input_password_repetir);
        alterarSenhaButton = (Button) activity.findViewById(R.id.alterar_btn_alterar_senha);

        progressDialog = new Dialog(activity, R.style.AppCompatAlertDialogStyle);
        progressDialog.setContentView(R.layout.dialog_progress_default);
        ((TextView) progressDialog.findViewById(R.id.dialgo_progress_txt_mensagem_loading)).setText("Validando alteração da senha");
        progressDialog.setTitle(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the task runs; only prepararListagem
        // hides it.
        progressDialog.setCancelable(false);
    }

    private void setListeners() {
        alterarSenhaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarAlterarSenha();
            }
        });
    }

    private void obterExtras() {

    }

    public void alterarSenha() {
        // The flag is set before prepararListagem so that it shows the dialog and disables the
        // button.
        tarefaPendente = true;
        prepararListagem();
        AlterarSenhaTask mTask = new AlterarSenhaTask(activity);
        mTask.execute(new String[]{passwordAtual, passwordNovo});
        activity.setTarefaPendente(mTask);
    }

    /**
     * Every check runs even after one fails, so each field gets its own error. Example: current
     * "abc", new "12345678", repeat "1234567" puts errors on the first and third fields and
     * returns false. An empty field fails the 8-character minimum.
     */
    public boolean validarFormulario() {
        boolean valid = true;

        passwordAtual = passwordAtualText.getText().toString();
        passwordNovo = passwordNovoText.getText().toString();
        String passwordRepetir = passwordRepetirText.getText().toString();

        if (passwordAtual.length() < 8) {
            passwordAtualText.setError("senha inválida");
            valid = false;
        } else {
            passwordAtualText.setError(null);
        }

        if (passwordNovo.length() < 8) {
            passwordNovoText.setError("pelo menos 8 caracteres");
            valid = false;
        } else {
            passwordNovoText.setError(null);
        }

        if (!passwordRepetir.equals(passwordNovo)) {
            passwordRepetirText.setError("as senhas novas não coincidem");
            valid = false;
        } else {
            passwordRepetirText.setError(null);
        }

        return valid;
    }

    private void limparFormulario() {
        passwordAtualText.setText("");
        passwordNovoText.setText("");
        passwordRepetirText.setText("");
    }

    public void alteracaoSucesso() {
        passwordAtualText.setText("");
        passwordNovoText.setText("");
        passwordRepetirText.setText("");

        AlertDialog.Builder builder = AndroidUtils.setSimpleAlert(activity, "Senha alterada com sucesso!");
        builder.show();
    }

    public void validarAlterarSenha() {
        if (validarFormulario()) {
            if (!AppUtils.getInstance().isOnline()) {
                // Being offline does not block the request; the dialog's Ok button still calls
                // alterarSenha.
                confirmarUsoInternet();
            } else {
                alterarSenha();
            }
        }
    }

    private void confirmarUsoInternet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(activity.getString(R.string.trabalhando_offline))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alterarSenha();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the form and the pending flag unchanged.
                        dialog.cancel();
                    }
                }).show();
    }

    private void prepararListagem() {
        if (tarefaPendente) {
            progressDialog.show();
            alterarSenhaButton.setEnabled(false);
        } else {
            progressDialog.dismiss();
            alterarSenhaButton.setEnabled(true);
        }
    }

    private void notificarTerminoTarefaAlterarSenha(boolean result, String erro, Activity atividade) {
        // Takes the activity handed over by the task, because the fragment may have been attached
        // to a new activity since the task started.
        this.activity = (ActivityMain) atividade;

        // Clearing the flag first lets prepararListagem dismiss the dialog and re-enable the
        // button before any alert appears.
        tarefaPendente = false;
        prepararListagem();

        // Called for both outcomes, before the result is shown.
        activity.verificarDeslogar();

        if (result) {
            alteracaoSucesso();
        } else {
            // On failure the fields are cleared. A null or blank message falls back to the generic
            // error string.
            limparFormulario();
            if (erro != null && erro.trim().length() > 0) {
                AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity, erro);
                builder.show();
            } else {
                AlertDialog.Builder builder = AndroidUtils.setSimpleAlertError(activity, activity.getString(R.string.erro_desconhecido_discreto));
                builder.show();
            }
        }
    }

    private class AlterarSenhaTask extends AsyncTask<String, Void, Boolean> implements TarefaAssincrona {

        /**
         * Can be replaced through setActivity, so the result goes to whichever activity was
         * assigned last.
         */
        private BaseActivityUI activity;
        private boolean sucesso;
        private String error;
        private String senhaAtual;
        private String senhaNova;

        private int tentativasNotificacao = 0;

        public AlterarSenhaTask(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Success is assumed; only an exception thrown in doInBackground turns it false.
            sucesso = true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                if (params != null && params.length == 2) {
                    senhaAtual = params[0];
                    senhaNova = params[1];
                    usuarioBL.alterarSenha(senhaAtual, senhaNova);
                }
            } catch (AplicacaoException ex) {
                sucesso = false;
                // A business exception's message is shown to the user. Any other exception leaves
                // error null, so the generic message is used.
                error = ex.getMessage();
            } catch (Exception e) {
                sucesso = false;
            }
            return sucesso;
        }

        @Override
        public void setActivity(BaseActivityUI activity) {
            this.activity = activity;
        }

        @Override
        public void onPostExecute(Boolean result) {
            finishAsync(result);
        }

        @Override
        public void finishAsync(final Boolean result) {
            // If this fragment is not currently shown, retry the notification up to 3 times, 5 seconds apart
            if (activity == null || !(((ActivityMain) activity).getFragmentAtual() instanceof FragAlterarSenha)) {
                // The counter is compared before it is incremented. With a limit of 3, counts 0, 1
                // and 2 each schedule a retry, and the call that sees 3 schedules nothing. That
                // makes four checks in all, after which the result is not delivered.
                if (tentativasNotificacao++ < ConstantsBL.QUANTIDADE_TENTATIVAS_NOTIFICACAO_ASYNCTASK) {
                    Calendar calendario = Calendar.getInstance();
                    // Builds the delay as a future moment minus the current time, which comes to
                    // roughly the configured number of seconds in milliseconds.
                    calendario.add(Calendar.SECOND, ConstantsBL.TEMPO_RETENTAR_NOTIFICACAO_TERMINO);
                    // Posting to the main looper makes the retry run on the UI thread, where the
                    // fragment and its dialogs may be touched.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finishAsync(result);
                        }
                    }, calendario.getTimeInMillis() - System.currentTimeMillis());
                }
            } else {
                ((FragAlterarSenha) ((ActivityMain) activity).getFragmentAtual()).notificarTerminoTarefaAlterarSenha(result, error, activity);
            }
        }
    }
}
