package danger.ui;

/**
 * A View that, when contained in a TitleBarCluster, marks the cluster dirty instead of
 * invalidating itself.
 */
class StatusView extends View {
   
   public void
   invalidate() {
      // Inside a TitleBarCluster, repaint goes through the cluster's dirty flag instead of this
      // view's own area.
      if (getParent() instanceof TitleBarCluster) {
         ((TitleBarCluster) getParent()).setDirty();
      } else {
         super.invalidate();
      }
   }
}
