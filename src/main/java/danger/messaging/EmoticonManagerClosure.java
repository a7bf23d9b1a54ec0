package danger.messaging;

// Empty helper class with no members.
class EmoticonManagerClosure {
}
