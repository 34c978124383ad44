-- A small company for runs and tests: three cashiers (C002's user name is not its number), one finance user, open bills for C003,
-- and an earlier hand-over of C001's bills.
insert into tblcashier values
    ('C001', 'C001', 'Somchai Jaidee', '1111'),
    ('C002', 'SUDA', 'Suda Rakdee', '2222'),
    ('C003', 'C003', 'Anan Meesuk', '3333');

insert into tblusername values ('FIN01', '9999');

insert into tblsendbill (username, finusername, address, senddate)
    values ('C001', 'FIN01', 'Head office', '2026-12-01 16:30');

insert into tblmstbillcollect values
    ('B6912-001', '2026-12-01', 'HP-0001', 1200.00, 'CASH', 'C001', 'Y', 1),
    ('B6912-002', '2026-12-01', 'HP-0002', 800.00, 'CASH', 'C001', 'Y', 1),
    ('B6912-101', '2026-12-15', 'HP-0101', 500.00, 'CASH', 'C003', 'N', null),
    ('B6912-102', '2026-12-16', 'HP-0102', 650.00, 'TRANS', 'C003', '', null),
    ('B6912-103', '2026-12-16', 'HP-0103', 350.00, 'CASH', 'C003', 'N', null);
