/*
 * Holds a fixed reference to one AppearanceManager, set at construction.
 */
package danger.ui;

final class AppearanceManagerClosure {
  final AppearanceManager mManager;

  AppearanceManagerClosure(AppearanceManager manager) {
    mManager = manager;
  }
}
