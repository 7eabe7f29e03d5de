int JniUtil_placeholder;
