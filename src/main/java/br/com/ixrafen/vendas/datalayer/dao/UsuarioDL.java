/*
 * Stores user records in the local Usuario table, which declares email unique. Callers must open()
 * before use, because database is assigned there, and close() afterwards. Each method runs
 * directly on that shared handle without a transaction.
 */
package br.com.ixrafen.vendas.datalayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixrafen.vendas.datalayer.utils.SQLiteHelper;
import br.com.ixrafen.vendas.model.Usuario;

public class UsuarioDL {

    public static final String NOME_TABELA = "Usuario";
    public static final String CREATE_SCRIPT = "create table " + NOME_TABELA + "(email text unique, nome text, celular text, data_inclusao text, md5 text);" ;

    private static final String COLUNA_EMAIL = "email";
    private static final String COLUNA_NOME = "nome";
    private static final String COLUNA_DATA_INCLUSAO = "data_inclusao";
    private static final String COLUNA_CELULAR = "celular";
    private static final String COLUNA_MD5 = "md5";

    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;

    public UsuarioDL(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * insertOrThrow returns the new row id, and throws SQLException instead of returning -1 when
     * the unique email constraint rejects a duplicate. To replace a user, delete it by email
     * first.
     */
    public long inserir(Usuario usuario) {
        ContentValues values = new ContentValues();

        values.put(COLUNA_EMAIL, usuario.getEmail());
        values.put(COLUNA_NOME, usuario.getNome());
        values.put(COLUNA_DATA_INCLUSAO, usuario.getDataInclusao());
        values.put(COLUNA_CELULAR, usuario.getCelular());
        values.put(COLUNA_MD5, usuario.getMd5());

        return database.insertOrThrow(NOME_TABELA, null, values);
    }

    public void deletarTodos(){
        database.delete(NOME_TABELA,null,null);
    }

    /**
     * Because email is unique, this removes at most one row; an unknown email removes nothing.
     */
    public void deletarPeloEmail(String email){
        database.delete(NOME_TABELA,COLUNA_EMAIL + "=?",new String[]{email});
    }

    /**
     * Returns null when no row has this email. The email field is filled from the argument, so it
     * is left out of the projection, and indexes 0 to 3 follow the projection order.
     */
    public Usuario getUsuarioPeloEmail(String email){
        Cursor cursor = database.query(NOME_TABELA,new String[]{COLUNA_NOME,COLUNA_CELULAR,COLUNA_DATA_INCLUSAO, COLUNA_MD5},COLUNA_EMAIL + "=?",new String[]{email},null,null,null);
        Usuario usuario = null;
        if (cursor != null && cursor.moveToFirst()){
            usuario = new Usuario();
            usuario.setNome(cursor.getString(0));
            usuario.setCelular(cursor.getString(1));
            usuario.setDataInclusao(cursor.getString(2));
            usuario.setMd5(cursor.getString(3));
            usuario.setEmail(email);
       }
        if(cursor != null){ cursor.close(); }
        return usuario;
    }

    /**
     * Returns null rather than an empty array when the table has no rows; otherwise it returns one
     * entry per row, in the order SQLite returns them.
     */
    public String[] getEmailsAsArray(){
        String arrRetorno[] = null;
        Cursor cursor = database.query(NOME_TABELA,new String[]{COLUNA_EMAIL},null,null,null,null,null);
        if (cursor != null && cursor.moveToFirst()){
            int tamanho = cursor.getCount();
            arrRetorno = new String[tamanho];
            for(int i=0; i<tamanho; i++){
                arrRetorno[i] = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        if(cursor != null){ cursor.close(); }
        return arrRetorno;
    }

}
