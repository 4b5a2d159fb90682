/*
 * Declares the single database-loading hook that FiltroAct implements.
 */
package ello.app.Objetos;

public interface Interface_Merodata_I {

    void Cargar_Base_Datos();
}
