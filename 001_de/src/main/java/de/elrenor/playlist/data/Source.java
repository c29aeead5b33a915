package de.elrenor.playlist.data;

import de.elrenor.tools.util.UtilToolkit;

//================================================================================================
// Beschreibt eine Quelle, auf der ein Datentraeger liegen kann.
//================================================================================================
public class Source implements Cloneable {

  /**
   * Directory list, removable flag and writable flag together describe where the volume's files
   * can be reached.
   */
  protected String   mName;
  protected String[] mDirectoryArr;
  protected boolean  mIsRemovable;
  protected boolean  mIsWritable;

  //------------------------------------------------------------------------------------------------
  // Konstruktor
  //------------------------------------------------------------------------------------------------
  public Source() {
    // Default-Werte
    mName           = "";
    // The default is an empty directory list, so getSourcePath finds nothing and returns "".
    mDirectoryArr   = new String[0];
    mIsRemovable = false;
    mIsWritable  = true;
  }

  //------------------------------------------------------------------------------------------------
  // Setze und Hole den Name dieser Quelle (Klartext)
  //------------------------------------------------------------------------------------------------
  public String getName() {
    return mName;
  }

  //------------------------------------------------------------------------------------------------
  // Setze und Hole den Name dieser Quelle (Klartext)
  //------------------------------------------------------------------------------------------------
  public void setName(String name) {
    mName = name;
  }

  //------------------------------------------------------------------------------------------------
  // Setze und Hole die Verzeichnisse, ueber die die Playlist auf den
  // Datentraeger zugreifen kann.
  // Hoechste Prioritaet haben Verzeichnisse in der Reihenfolge ihrer Eintragung.
  //------------------------------------------------------------------------------------------------
  public String[] getVerzeichnisse() {
    // Returns the internal array itself, not a copy, so changes made by a caller change this
    // source.
    return mDirectoryArr;
  }

  //------------------------------------------------------------------------------------------------
  // Setze und Hole die Verzeichnisse, ueber die die Playlist auf den
  // Datentraeger zugreifen kann.
  // Hoechste Prioritaet haben Verzeichnisse in der Reihenfolge ihrer Eintragung.
  //------------------------------------------------------------------------------------------------
  public void setVerzeichnisse(String[] pDirecoryArr) {
    // Stores the caller's array itself, not a copy.
    mDirectoryArr = pDirecoryArr;
  }

  //------------------------------------------------------------------------------------------------
  // Hole mIsRemovable Oder setze es.
  //
  // Das Attribut mIsRemovable gibt an, ob die Datentreger als Wechseldatentraeger
  // betrachtet werden, oder als nur selten veraenderlicher Datentraeger, wie
  // auswechselbare Festplatten.
  //
  // Per Default sind Wechseldatentraeger abgeschaltet.
  //------------------------------------------------------------------------------------------------
  public boolean istWechseldatentraeger() {
    // When this is true, a missing file asks the user to insert the disc rather than offering to
    // update the volume.
    return mIsRemovable;
  }

  public void setIstWechseldatentraeger(boolean pRemovable) {
    mIsRemovable = pRemovable;
  }

  //------------------------------------------------------------------------------------------------
  // Mit Hilfe dieser Variable unterschiedet man zwischen Verzeichnissen auf die
  // schreibend zugegriffen werden kann oder nicht.
  // false: nur lesender zugriff
  // true: schreibender und lesender zugriff (Default)
  //------------------------------------------------------------------------------------------------
  public boolean istBeschreibbar() {
    return mIsWritable;
  }

  public void setIstBeschreibbar(boolean pWritable) {
    mIsWritable = pWritable;
  }

  //------------------------------------------------------------------------------------------------
  // Hole den Name dieser Quelle als String.
  //------------------------------------------------------------------------------------------------
  public String toString() {
    return mName;
  }

  //------------------------------------------------------------------------------------------------
  // Return true if the two sources are equal
  //------------------------------------------------------------------------------------------------
  public boolean equals(final Object pObject) {
    // All four fields take part in equality. No hashCode is defined to match it.
    if (pObject instanceof Source) {
      final Source s = (Source)pObject;
      return    mName.equals(s.mName)
             && UtilToolkit.arraysAreEqual(mDirectoryArr, s.mDirectoryArr)
             && mIsRemovable == s.mIsRemovable
             && mIsWritable == s.mIsWritable;
    }

    return false;
  }

  //------------------------------------------------------------------------------------------------
  // Clone this object and return (using super.clone)
  //------------------------------------------------------------------------------------------------
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
} // class Source
