[playlist]
NumberOfEntries=1
File1=http://127.0.0.1:18163/stream
Title1=Stand-in Radio
Length1=-1
Version=2
