/**
 * Receives the fragments syntax splits out; println takes each line's last fragment.
 */
interface callback
{   void print (String s, State state);
    void println (String s, State state);
}
