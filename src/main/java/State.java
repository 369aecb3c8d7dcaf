/**
 * Scanner states; syntax tags each fragment it passes to a callback with one.
 */
enum State
{   SOURCE,
    STRING,
    COMMENT,
    SHORT_COMMENT,
    CHAR
}
