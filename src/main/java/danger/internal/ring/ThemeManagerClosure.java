package danger.internal.ring;

/** @hide
  **/
final class ThemeManagerClosure {
}
