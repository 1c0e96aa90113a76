/*
 * A minimal contract for a splash window: show, repaint, hide.
 */
package galvovan.gui;

public interface Splash {

    public void show();

    public void hide();

    public void repaint();
    
}
