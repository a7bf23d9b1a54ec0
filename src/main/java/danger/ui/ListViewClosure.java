package danger.ui;

/*package*/ class ListViewClosure
{
}
