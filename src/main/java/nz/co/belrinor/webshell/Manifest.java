/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package nz.co.belrinor.webshell;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="nz.co.belrinor.webshell.permission.C2D_MESSAGE";
  }
}
